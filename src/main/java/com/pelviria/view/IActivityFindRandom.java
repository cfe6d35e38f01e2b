/*
 * Callbacks for a random-user search: start, each found user, stop, finish and error.
 */
package com.pelviria.view;

import com.pelviria.model.MekaUser;

public interface IActivityFindRandom {

    void onFinding();

    void onFoundNewUser(MekaUser user);

    void onStopFinding();

    void onFindingFinished();

    void onError();

}
