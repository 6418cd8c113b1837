package com.prirono.android.service;

interface IErrorCallback {
  void didShutdown();
}
