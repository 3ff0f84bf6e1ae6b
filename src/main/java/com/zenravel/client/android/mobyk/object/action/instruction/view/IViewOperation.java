package com.zenravel.client.android.mobyk.object.action.instruction.view;

/** The operation of a view instruction. */
public interface IViewOperation {
    ViewOperationTypeEnum getOperationType();

    String getViewOperationType();
}
