package com.prirono.android.service;

interface ISetPortCallback {
  void setPort(int port);
}
