/*
 * Index generator whose instance initializer limits it to the UserFile class.
 */
package com.jalderia.oa.userfile;

import com.jalderia.platform.commons.IndexGenerator;

public class UserFileIndexGenerator extends IndexGenerator
{
    {
        setClasses(UserFile.class);
    }

}
