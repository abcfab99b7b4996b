/*
 * Callback that receives one result of type T through returnResult.
 */
package com.example.menhoo.toollibrary.android.async;

public interface IReturnObject<T> {

    public void returnResult(T obj);

}
