/*
 * Rewards reply: an overall score total plus the per-item score entries.
 */
package com.jalleno.promoincloud.domain.repository.api.model.v2;

import com.jalleno.promoincloud.domain.model.v2.RewardsScore;

import java.util.List;

public class RewardsResponse {
    public double score_total;
    public List<RewardsScore> scores;
}
