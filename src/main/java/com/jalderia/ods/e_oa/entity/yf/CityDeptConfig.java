/*
 * Singleton holder of configured department id lists and node ids. Nothing here fills them, so
 * they stay null until the setters are called.
 */
package com.jalderia.ods.e_oa.entity.yf;

import java.util.List;

import net.cyan.nest.annotation.Injectable;

/**
 * Only one instance is shared, and the getters hand out the stored list itself. A caller that
 * modifies a returned list changes it for every other caller.
 */
@Injectable(singleton = true)
public class CityDeptConfig {

    private List<Integer> cityHallDeptIds;

    private List<Integer> cityOfficeDeptIds;

    private List<String> nodeIds;

    public List<String> getNodeIds() {
        return nodeIds;
    }

    public void setNodeIds(List<String> nodeIds) {
        this.nodeIds = nodeIds;
    }

    public List<Integer> getCityHallDeptIds() {
        return cityHallDeptIds;
    }

    public void setCityHallDeptIds(List<Integer> cityHallDeptIds) {
        this.cityHallDeptIds = cityHallDeptIds;
    }

    public List<Integer> getCityOfficeDeptIds() {
        return cityOfficeDeptIds;
    }

    public void setCityOfficeDeptIds(List<Integer> cityOfficeDeptIds) {
        this.cityOfficeDeptIds = cityOfficeDeptIds;
    }
}
