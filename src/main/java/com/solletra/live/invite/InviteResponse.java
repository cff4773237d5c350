/*
 * Empty result type that the invite request's callback parses into.
 */
package com.solletra.live.invite;

public class InviteResponse {

}
