/*
 * Mutable holder for the parameters of a pending request. The app id and request are fixed by the
 * constructor, while field lists, paging, entity, event parameters and the resulting mobyt list
 * are set afterwards through setters.
 */
package com.zenravel.client.android.mobyk.object.mobyt;

import java.util.Map;

/**
 * Classe qui sert à stocker tous les paramètres du former en cours
 */
public class RequestParamsVo {

    /**
     * Mobyt field ids to fetch, set through setFields; getWaitingMobytFieldsId returns the same
     * array.
     */
    protected Integer[] waitingMobytFieldsId;
    protected Integer[] waitingProfileFieldsId;
    protected int famId;
    /**
     * Result list, attached through setMobyts and null until then.
     */
    protected MobytListVo mobyts;
    protected String mEntity;
    /**
     * Paging window of the request, stored separately from the start and max held in MobytListVo;
     * nothing here keeps the two in step.
     */
    private int start;
    private int max;
    protected int appId;
    protected RequestVo request;
    private Map<String, Object> eventParams;


    /**
     * Only appId and request are set here, so the arrays, entity, mobyts and eventParams stay null
     * until their setters are called.
     */
    public RequestParamsVo(int appId, RequestVo request) {
        this.appId = appId;
        this.request = request;
    }

    public MobytListVo getMobyts() {
        return mobyts;
    }

    public int getAppId() {
        return this.appId;
    }

    public Integer[] getWaitingMobytFieldsId() {
        return waitingMobytFieldsId;
    }

    public Integer[] getWaitingProfileFieldsId() {
        return waitingProfileFieldsId;
    }

    public RequestVo getRequest() {
        return request;
    }

    public void setFamId(int famId) {
        this.famId = famId;
    }

    public void setEntity(String entity){ mEntity = entity;}

    public String getEntity(){return mEntity;}

    public void setFields(Integer[] fields){
        this.waitingMobytFieldsId = fields;
    }


    public void setProfileFields(Integer[] profileFields){
        this.waitingProfileFieldsId = profileFields;
    }

    public int getStart() {
        return start;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max){
        this.max = max;
    }

    public void setStart(int start){
        this.start = start;
    }

    public void setMobyts(MobytListVo mobyts){
        this.mobyts = mobyts;
    }

    public Map<String, Object> getEventParams(){
        return eventParams;
    }

    public void setEventParams(Map<String, Object> eventParams){
        this.eventParams = eventParams;
    }
}
