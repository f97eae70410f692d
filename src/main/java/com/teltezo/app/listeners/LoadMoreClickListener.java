/*
 * Lets an adapter ask its screen for another page; PaymentHistoryActivity implements it.
 */
package com.teltezo.app.listeners;

public interface LoadMoreClickListener {
    void onLoadMoreClick();
}
