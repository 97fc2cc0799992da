/*
 * Publishes FlowControlPage unchanged at the /flow/control URL.
 */
package com.jalderia.platform.flow;

import net.cyan.arachne.annotation.Service;

@Service(url = "/flow/control")
public class DefaultFlowControlPage extends FlowControlPage
{
}
