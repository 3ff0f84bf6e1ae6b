package com.zenravel.client.android.mobyk.object.action.instruction.context;

import com.zenravel.plugin.context.ContextOperationType;
import com.zenravel.plugin.path.parser.PathParser;

/** The operation of a context instruction: its kind and the value it computes. */
public interface IContextOperation {
    ContextOperationType getOperationType();

    Object getValue(PathParser parser);
}
