package com.melvivan.utman.api;

import a.ad;

import c.c.f;
import c.c.i;
import c.c.w;
import c.c.x;

import io.reactivex.e_2;

public interface DownloadApi {

    @w
    @f
    e_2<ad> download(@i(a = "RANGE") String range, @x String url);
}
