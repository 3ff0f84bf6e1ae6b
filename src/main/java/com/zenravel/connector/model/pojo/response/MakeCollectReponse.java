package com.zenravel.connector.model.pojo.response;

/**
 * Answer of a collect: the value read from the answer (null for PUT/DELETE).
 */
public class MakeCollectReponse extends MakeResponse {

    private Object collect;

    public Object getCollect() {
        return collect;
    }

    public void setCollect(Object collect) {
        this.collect = collect;
    }
}
