/*
 * Generic callback that takes an int selector and an argument of type T and returns an R.
 */
package cn.uc.paysdk.face.listener;

/**
 * 核心模块回调壳的接口
 */
public interface CallbackListener<T, R> {

    R callback(int what, T args);
}
