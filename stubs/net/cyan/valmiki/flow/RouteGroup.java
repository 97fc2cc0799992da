// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.flow;

import java.util.ArrayList;
import java.util.List;

/**
 * An action that sends the flow along one or more routes.
 */
public class RouteGroup extends BaseAction
{
    private final List<Route> routes = new ArrayList<Route>();

    public RouteGroup()
    {
    }

    public RouteGroup(String actionId, String actionName)
    {
        super(actionId, actionName);
    }

    public List<Route> getRoutes()
    {
        return routes;
    }
}
