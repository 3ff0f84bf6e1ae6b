/*
 * Holds one page of search results as a MakeResponse subtype, with the mobyts as JSON objects and
 * the paging data beside them; it has no logic, so each getter returns what was set.
 */
package com.zenravel.connector.model.pojo.response;

import org.json.JSONObject;

import java.util.List;

/**
 * Answer of a search: the mobyts (JSON), the start offset, the total count and the paging tokens.
 */
public class MakeSearchReponse extends MakeResponse {

    private List<JSONObject> mobyts;
    /**
     * Primitive, so it reads 0 when never set.
     */
    private int start;
    /**
     * Integer, unlike start, so it stays null when no total was set and callers must allow for
     * that.
     */
    private Integer numberResults;
    /**
     * Null until set, as is previousToken.
     */
    private String nextToken;
    private String previousToken;

    public List<JSONObject> getMobyts() {
        return mobyts;
    }

    public void setMobyts(List<JSONObject> mobyts) {
        this.mobyts = mobyts;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public Integer getNumberResults() {
        return numberResults;
    }

    public void setNumberResults(Integer numberResults) {
        this.numberResults = numberResults;
    }

    public String getNextToken() {
        return nextToken;
    }

    public void setNextToken(String nextToken) {
        this.nextToken = nextToken;
    }

    public String getPreviousToken() {
        return previousToken;
    }

    public void setPreviousToken(String previousToken) {
        this.previousToken = previousToken;
    }
}
