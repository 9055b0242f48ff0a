// Stand-in for the Facebook SDK's sign-in result (a sign-in service, not rebuilt here); the token it
// brings is already the current AccessToken when onSuccess gets it.
package com.facebook.login;

public class LoginResult {
}
