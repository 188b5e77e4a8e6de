// Part of the stand-in for Mob's SMS verification SDK (cn.smssdk), an outside sign-in service that no registry
// serves: the callback that SMSSDK hands each event's result to.
package cn.smssdk;

public abstract class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_*
     * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
     * @param data   on success the event's data (the phone number), on error a Throwable whose message is
     *               JSON with a "detail" text for the user
     */
    public abstract void afterEvent(int event, int result, Object data);
}
