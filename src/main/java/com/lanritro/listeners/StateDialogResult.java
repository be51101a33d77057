/*
 * Single callback that receives the picked StateModel.
 */
package com.lanritro.listeners;

import com.lanritro.model.StateModel;

public interface StateDialogResult {
    void setState(StateModel stateModel);
}
