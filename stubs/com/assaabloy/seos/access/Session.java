/* Stand-in for the Seos access library (com.assaabloy.seos.access), not served by any registry: only the members app.keystore calls. */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

public interface Session {
    <T> CommandResult<T> execute(Command<T> command);
    void reSelect(SessionParameters parameters) throws SessionException;
    SelectionResult selectionResult();
    void close();
    boolean isOpen();
}
