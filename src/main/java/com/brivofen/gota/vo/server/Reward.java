package com.brivofen.gota.vo.server;

import com.brivofen.gota.storage.RewardManager;

/**
 * A crate the army has won and not opened yet.
 */
public class Reward {
    private RewardManager.REWARD_TYPE type;
    private int amount;

    public Reward() {

    }

    public Reward(RewardManager.REWARD_TYPE type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public RewardManager.REWARD_TYPE getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
