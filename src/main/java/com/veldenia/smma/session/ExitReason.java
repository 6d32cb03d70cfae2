package com.veldenia.smma.session;

/**
 * Why a recognition session ended. Declaration order matters: when the two parallel start-up
 * chains end differently, RecognizerSession keeps the reason declared last, so None comes first.
 */
public enum ExitReason
{
    None,
    Completed,
    Aborted,
    TimedOut,
    SilenceTimedOut,
    MediaUnavailable,
    ExternalAuth,
    ChallengeFail,
    NoEnrollments,
    DiskSpace,
    Perms,
    Error
}
