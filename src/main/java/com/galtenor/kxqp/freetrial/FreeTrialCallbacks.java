/*
 * Declares the callbacks the free-trial code reports through: a pay-result listener taking one
 * int, a ten-method trial-state listener, and abstract adapters with empty bodies so callers
 * override only what they need. FreeTrialStateAdapter leaves onError, onSuccessWithState and
 * onSuccess to subclasses, and FreeTrialResultAdapter empties those too.
 * PartialFreeTrialStateAdapter leaves all but onSuccessWithState, and FreeTrialTimeoutAdapter
 * empties the rest.
 */
package com.galtenor.kxqp.freetrial;

public class FreeTrialCallbacks {

    /**
     * FreeTrialService.tryFreePay fills this from trial-state callbacks: onError gives 3, and
     * onSuccessWithState gives 1 or 2 by its second flag.
     */
    public interface PayResultListener {
        /**
         * 是否支付成功回调
         * @param payResult 1成功，2失败，3出错
         */
        void onPayResult(int payResult);
    }

    /**
     * FreeTrialService's timeout wrapper forwards every method here except onSuccessWithState. Its
     * coupon, VIP and reward wrappers override only onError, onSuccessWithState and onSuccess.
     */
    public interface FreeTrialStateListener {
        /**
         * 试用失败(如网络连接不通)
         */
        void onError();

        /**
         * 试用成功，返回是否有会员，是否获得试用
         */
        void onSuccessWithState(boolean hasVip, boolean hasFreeVip);

        /**
         * 试用成功
         */
        void onSuccess();

        /**
         * 试用成功，（有VIP试用，返回是否有会员，是否有vip试用）
         */
        void onSuccessWithVIPFreeStatus(boolean hasVip, boolean hasFreeVip);

        /**
         * 试用成功，（有多开试用，返回是否有多开，是否有多开试用）
         */
        void onSuccessWithMultiFreeStatus(boolean hasMulti, boolean hasFreeMulti);

        /**
         * VIP试用结束
         */
        void onVIPFreeTimeOut();

        /**
         * 多开试用结束
         */
        void onMultiFreeTimeOut();

        /**
         * 试用成功，（返回是否有免广告，是否有免广告试用）
         */
        void onSuccessWithNoAdFreeStatus(boolean hasNoAd, boolean hasFreeNoAd);

        /**
         * 免广告试用结束
         */
        void onNoAdFreeTimeOut();

        /**
         * 只有状态改变的时候,才回调这个方法
         */
        void onSuccessWithStatusChange();
    }

    /**
     * Only onSuccessWithState gets an empty body, so a subclass must still implement the other
     * nine. checkFreeTimeoutWithCallback takes this type because its wrapper never forwards that
     * method.
     */
    public static abstract class PartialFreeTrialStateAdapter implements FreeTrialStateListener {
        @Override
        public void onSuccessWithState(boolean freeB, boolean freeA) {
        }
    }

    /**
     * These three bodies plus the seven inherited from FreeTrialStateAdapter give every listener
     * method a body, so subclasses may override any subset.
     */
    public static abstract class FreeTrialResultAdapter extends FreeTrialStateAdapter{

        @Override
        public void onSuccessWithState(boolean freeB, boolean freeA) {
        }

        @Override
        public void onError() {

        }

        @Override
        public void onSuccess() {

        }
    }

    /**
     * Adds empty bodies for the nine methods PartialFreeTrialStateAdapter leaves open, so every
     * listener method has one here.
     */
    public static abstract class FreeTrialTimeoutAdapter extends PartialFreeTrialStateAdapter{

        @Override
        public void onError() {

        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onSuccessWithVIPFreeStatus(boolean freeB, boolean freeA) {
        }

        @Override
        public void onSuccessWithMultiFreeStatus(boolean freeB, boolean freeA) {
        }

        @Override
        public void onVIPFreeTimeOut() {

        }

        @Override
        public void onMultiFreeTimeOut() {
        }

        @Override
        public void onSuccessWithNoAdFreeStatus(boolean freeB, boolean freeA) {
        }

        @Override
        public void onNoAdFreeTimeOut() {

        }

        @Override
        public void onSuccessWithStatusChange() {
        }

    }

    /**
     * onError, onSuccessWithState and onSuccess stay abstract, so each anonymous subclass in
     * FreeTrialService must supply those three.
     */
    public static abstract class FreeTrialStateAdapter implements FreeTrialStateListener {

        @Override
        public void onSuccessWithVIPFreeStatus(boolean freeB, boolean freeA) {
        }

        @Override
        public void onSuccessWithMultiFreeStatus(boolean freeB, boolean freeA) {
        }

        @Override
        public void onVIPFreeTimeOut() {

        }

        @Override
        public void onMultiFreeTimeOut() {
        }

        @Override
        public void onSuccessWithNoAdFreeStatus(boolean freeB, boolean freeA) {
        }

        @Override
        public void onNoAdFreeTimeOut() {

        }

        @Override
        public void onSuccessWithStatusChange() {
        }
    }
}
