/*
 * Generic one-method callback that delivers a result typed by T.
 */
package interfaces;

public interface IReturnObject<T> {
    void returnResult(T data);
}
