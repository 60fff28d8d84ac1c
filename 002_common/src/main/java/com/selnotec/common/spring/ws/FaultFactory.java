package com.selnotec.common.spring.ws;

/**
 * An abstract factory for creating JAX-WS faults (exceptions thrown by the client application).
 *
 */
public interface FaultFactory
{
  /**
   * Creates a new Security Fault with the specified human-readable message.
   *
   * @param message the human-readable message.
   * @return the created fault exception.
   */
  Exception createSecurityFault( String message );

  /**
   * Creates a new Security Fault from the specified exception. The message of the created Fault is a human-readable message.
   *
   * @param e the exception to create the Security Fault from.
   * @return the created fault exception.
   */
  Exception createSecurityFault( Throwable e );

  /**
   * Creates a new Security Fault with the specified human-readable message. The fault object is created from the specified root cause.
   *
   * @param message the human-readable message.
   * @param e       the root cause for the fault.
   * @return the created fault exception.
   */
  Exception createSecurityFault( String message, Throwable e );

  /**
   * Creates a new Service Fault with the specified human-readable message.
   *
   * @param message the human-readable message.
   * @return the created fault exception.
   */
  Exception createServiceFault( String message );

  /**
   * Creates a new Service Fault from the specified exception. The message of the created Fault is a human-readable message.
   *
   * @param e the exception to create the Service Fault from.
   * @return the created fault exception.
   */
  Exception createServiceFault( Throwable e );

  /**
   * Creates a new Service Fault with the specified human-readable message. The fault object is created from the specified root cause.
   *
   * @param message the human-readable message.
   * @param e       the root cause for the fault.
   * @return the created fault exception.
   */
  Exception createServiceFault( String message, Throwable e );
}
