package com.assaabloy.mobilekeys.api;

/** The step of a transaction that a progress event reports (RequestTask.notifyProgress); no task names one yet. */
public enum ProgressType {
}
