/*
 * Callback through which DeductionDialog passes back the coupon the user picked.
 */
package com.zentemex.sdk.domain;

public interface SetOnSelectDeduction {
    void getDeduction(DeductionInfo info);
}
