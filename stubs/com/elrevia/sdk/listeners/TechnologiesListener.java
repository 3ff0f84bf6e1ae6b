// Stand-in for com.elrevia.sdk.listeners.TechnologiesListener (Elrevia/LEGIC Connect SDK, outside
// code, no registry serves it): the technologies this phone offers.
package com.elrevia.sdk.listeners;

import com.elrevia.params.ProfileIDs;

import java.util.List;

public interface TechnologiesListener {

    void supportedTechnologies(List<ProfileIDs> profiles);
}
