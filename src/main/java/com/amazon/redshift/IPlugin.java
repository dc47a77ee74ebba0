/*
 * An AWS credentials provider that can also be given string key-value parameters and a logger.
 */
package com.amazon.redshift;

import com.amazon.support.ILogger;
import com.amazonaws.auth.AWSCredentialsProvider;

/*
 *  IPlugin interface
 */
public interface IPlugin extends AWSCredentialsProvider {

  public void addParameter(String key, String value);

  public void setILogger(ILogger log);
}
