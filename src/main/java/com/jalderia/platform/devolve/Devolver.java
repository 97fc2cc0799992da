/*
 * Contract that takes a bureau ID, a user ID and a start and end time, and returns a list of
 * strings; it may throw any exception.
 */
package com.jalderia.platform.devolve;

import java.util.Date;
import java.util.List;

public interface Devolver
{
    List<String> devolve(Integer bureauId, Integer userId, Date startTime, Date endTime) throws Exception;
}
