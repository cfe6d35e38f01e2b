package com.pelviria.view;

/**
 * Status editing callbacks: one while updating, then one with the success flag.
 */
public interface IActivityUpdateStatus {

    void onUpdatingStatus();

    void onUpdatedStatus(boolean success);

}
