/*
 * Holds a transition's kind, direction and duration, built either from JSON or from two given
 * values; nothing changes them after construction.
 */
package com.zenravel.client.android.mobyk.object;

import org.json.JSONObject;

/**
 * A body transition (animationNext / animationBack of a link action). The JSON keys can't be
 * derived from the code; they are chosen here: {"type":"none|slide|fade",
 * "direction":"none|left|right|top|bottom", "duration":ms}. Unknown values give NONE; the
 * duration defaults to DEFAULT_DURATION.
 */
public class AnimationVo implements Cloneable {

    public enum AnimationType { ANIMATION_NONE, ANIMATION_SLIDE, ANIMATION_FADE }

    public enum AnimationDirection {
        ANIMATION_DIRECTION_NONE, ANIMATION_DIRECTION_LEFT, ANIMATION_DIRECTION_RIGHT,
        ANIMATION_DIRECTION_TOP, ANIMATION_DIRECTION_BOTTOM
    }

    private static final int DEFAULT_DURATION = 300;

    private AnimationType type;
    private AnimationDirection direction;
    private int duration = DEFAULT_DURATION;

    /**
     * Both fields start at NONE, so absent or unmatched strings leave them there; the upper-cased
     * value is prefixed and compared with each constant name, e.g. "Slide" becomes
     * "ANIMATION_SLIDE", while "" becomes "ANIMATION_", which matches nothing.
     */
    public AnimationVo(JSONObject json) {
        type = AnimationType.ANIMATION_NONE;
        direction = AnimationDirection.ANIMATION_DIRECTION_NONE;
        String t = json.optString("type", "").toUpperCase();
        for (AnimationType value : AnimationType.values()) {
            if (value.name().equals("ANIMATION_" + t)) {
                type = value;
            }
        }
        String d = json.optString("direction", "").toUpperCase();
        for (AnimationDirection value : AnimationDirection.values()) {
            if (value.name().equals("ANIMATION_DIRECTION_" + d)) {
                direction = value;
            }
        }
        duration = json.optInt("duration", DEFAULT_DURATION);
    }

    /**
     * A null direction becomes NONE but a null type is kept as null; the duration stays at
     * DEFAULT_DURATION from the field initialiser.
     */
    public AnimationVo(AnimationType type, AnimationDirection direction) {
        this.type = type;
        this.direction = direction == null ? AnimationDirection.ANIMATION_DIRECTION_NONE : direction;
    }

    public AnimationType getType() {
        return type;
    }

    public AnimationDirection getDirection() {
        return direction;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * The shallow copy stands on its own, since every field is an enum or an int.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
