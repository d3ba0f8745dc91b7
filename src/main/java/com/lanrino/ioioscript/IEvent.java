/*
 * Declares the callbacks for debug text, errors and named script events, with or without delay.
 */
package com.lanrino.ioioscript;

public interface IEvent {

    void OnDebug(String message);

    void OnError(String message);

    void OnEvent(String functionName);

    void OnEvent(String functionName, boolean bDelay);

    void OnEvent(String function, String param1, String param2);

    void OnEventFast(String param);
}
