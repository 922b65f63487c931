/*
 * Contract for turning one raw parameter string into values stored on the given ActionParser.
 */
package com.nd.android.pandareader.zone.ndaction;

public interface ParamParser
{
    void parse(ActionParser params, String param);
}
