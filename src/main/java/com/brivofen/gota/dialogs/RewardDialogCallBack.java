/*
 * A callback for a confirmed dialog that passes the index of the chosen reward.
 */
package com.brivofen.gota.dialogs;

public interface RewardDialogCallBack {
    void onOk(int rewardIndex);
}
