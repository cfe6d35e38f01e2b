/*
 * Callbacks for a nearby-user search: start, each user found, stop, finish and error.
 */
package com.pelviria.view;

import com.pelviria.adapter.NearByUser;

public interface IActivityFindNearBy {

    void onFinding();

    void onFoundNewUser(String userId, NearByUser user);

    void onStopFinding();

    void onFindingFinished();

    void onError();

}
