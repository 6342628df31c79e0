/*
 * Plain mutable holder for proxy settings with public, unvalidated fields.
 */
package io.raldavio.smb.utils.proxy;

public class ProxyConfig {
    public String host;
    public int port;
    public String username;
    public String password;
    public String nonProxyHosts;
}
