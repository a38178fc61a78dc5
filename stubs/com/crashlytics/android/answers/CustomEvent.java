package com.crashlytics.android.answers;

/** Stand-in for the Answers SDK's custom event (the SDK can't be had here). */
public class CustomEvent {
}
