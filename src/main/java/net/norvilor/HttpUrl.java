package net.norvilor;

import app.settings.UrlParts;

// A URL reduced to its host, its port (defaulted from the scheme) and its full text.
public final class HttpUrl {

  public final String uri;
  public final String host;
  public final int port;

  public HttpUrl(UrlParts builder) {
    // When no port is set, scheme must not be null, since equals is called on it.
    String scheme = (String) builder.scheme;
    this.host = (String) builder.host;
    // An explicit port (anything but -1) wins. Otherwise http gives 80, https gives 443, and any
    // other scheme keeps -1.
    this.port =
        builder.port != -1
            ? builder.port
            : scheme.equals("http")
                ? 80
                : scheme.equals("https") ? 443 : -1;
    this.uri = builder.toString();
  }

  // Value of a hexadecimal digit, or -1 if the character isn't one.
  public static int hexDigit(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    // For example, 'B' gives 11 - 10 + 1.
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
  }

  @Override
  public final boolean equals(Object o) {
    // Only the full text is compared. Host and port never take part, so they stay consistent with
    // hashCode.
    return o instanceof HttpUrl
        && ((HttpUrl) o).uri.equals(uri);
  }

  @Override
  public final int hashCode() {
    return uri.hashCode();
  }

  @Override
  public final String toString() {
    return uri;
  }
}
