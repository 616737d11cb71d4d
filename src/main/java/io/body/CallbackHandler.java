/*
 * Callback pair receiving either an IOException or a FilterOptions response.
 */
package io.body;

import java.io.IOException;

public abstract interface CallbackHandler {

  public abstract void onFailure(IOException error);

  public abstract void onResponse(FilterOptions response);
}
