/*
 * Generic callback that hands a loader's finished result of type T to its receiver; AddressLoader
 * and TopupPointLoader deliver their results through it.
 */
package com.novoda.oyster.loader;

public interface LoaderCallback<T> {

    public void onLoadFinished(T result);

}
