package com.ixneren.readerapi.beans.respBody;

/**
 * The user's coins after a reward was claimed.
 */
public class TaskRewardRespBody {
    /**
     * The new total after the claim.
     */
    public String copperCoin;
}
