package com.jalvebex.miroro.jpushlibs;

public final class R {
}
