// Stand-in for the net.cyan framework: declared from its callers.
package net.cyan.valmiki.form;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The authorities ("writable", ...) a role has on each component, by the component's full name.
 */
public class FormRole
{
    private final Map<String, Set<String>> authorities = new HashMap<String, Set<String>>();

    /**
     * The authorities on a component; an empty set when none are set.
     */
    public Set<String> getAuthority(String fullName)
    {
        Set<String> authority = authorities.get(fullName);
        return authority == null ? Collections.<String>emptySet() : authority;
    }

    public void setAuthority(String fullName, Set<String> authority)
    {
        authorities.put(fullName, authority);
    }

    public boolean containsAuthority(ComponentData data, String authority)
    {
        return getAuthority(data.getFullName()).contains(authority);
    }

    /**
     * The full names of the components with any authority.
     */
    public Set<String> getNames()
    {
        return authorities.keySet();
    }

    public boolean isWritable(String fullName)
    {
        return getAuthority(fullName).contains("writable");
    }

    /**
     * A copy whose authority sets can be changed without touching this role.
     */
    public FormRole cloneRole()
    {
        FormRole role = new FormRole();
        for (Map.Entry<String, Set<String>> entry : authorities.entrySet())
            role.authorities.put(entry.getKey(), new HashSet<String>(entry.getValue()));

        return role;
    }

    /**
     * A new role holding the authorities of this role and of the other.
     */
    public FormRole union(FormRole other)
    {
        FormRole role = cloneRole();
        if (other != null)
        {
            for (Map.Entry<String, Set<String>> entry : other.authorities.entrySet())
            {
                Set<String> authority = role.authorities.get(entry.getKey());
                if (authority == null)
                    role.authorities.put(entry.getKey(), new HashSet<String>(entry.getValue()));
                else
                    authority.addAll(entry.getValue());
            }
        }

        return role;
    }
}
