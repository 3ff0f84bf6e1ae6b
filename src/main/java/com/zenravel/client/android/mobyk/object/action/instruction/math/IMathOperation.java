package com.zenravel.client.android.mobyk.object.action.instruction.math;

/** A math operation (a number or a formula). */
public interface IMathOperation {
    MathOperationTypeEnum getOperationType();
}
