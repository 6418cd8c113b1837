package com.prirono.android.service;

import com.prirono.android.service.ISetPortCallback;
import com.prirono.android.service.IErrorCallback;

interface IPrironoService {
  void startPrironoClient(ISetPortCallback cb, IErrorCallback errCb);
}
