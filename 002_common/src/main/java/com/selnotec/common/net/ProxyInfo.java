/*
 * Mutable holder of proxy settings: protocol, host, port and optional credentials, filled through
 * setters that check nothing.
 */
package com.selnotec.common.net;

/**
 * Settings of a proxy that a network client connects through.
 */
public class ProxyInfo
{
  /**
   * Proxy protocols.
   */
  public enum ProxyType
  {
    HTTP,
    SOCKS4,
    SOCKS5
  }

  private ProxyType type;

  private String host;

  /**
   * Stays zero until setPort is called; no range is enforced.
   */
  private int port;

  private String username;

  private String password;

  public ProxyType getType()
  {
    return type;
  }

  public void setType( ProxyType type )
  {
    this.type = type;
  }

  public String getHost()
  {
    return host;
  }

  public void setHost( String host )
  {
    this.host = host;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort( int port )
  {
    this.port = port;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername( String username )
  {
    this.username = username;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword( String password )
  {
    this.password = password;
  }

  /**
   * Returns the settings without the password.
   */
  @Override
  public String toString()
  {
    return type + "://" + ( username != null ? username + '@' : "" ) + host + ':' + port;
  }
}
