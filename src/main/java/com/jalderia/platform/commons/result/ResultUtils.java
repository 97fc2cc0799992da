/*
 * Builds response maps for interface calls: "code" is "0" on success or "1" on failure, with
 * optional "msg" and "data" entries. Every overload funnels into a two-argument form, which
 * creates a fresh HashMap each time.
 */
package com.jalderia.platform.commons.result;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 接口操作结果提示信息
 */
public class ResultUtils
{
    // 定义接口操作的成功、失败状态编码
    private static final String SUCCESS="0";
    private static final String FAILURE="1";
    // 定义接口操作默认成功、失败信息
    public static Map<String,Object> defSuccess(){
        return defSuccess(null,null);
    }
    public static Map<String,Object> defSuccess(String msg){
        return defSuccess(msg,null);
    }
    /**
     * Chosen only for non-String arguments; a String argument selects defSuccess(String) and
     * becomes msg, not data.
     */
    public static Map<String,Object> defSuccess(Object obj){
        return defSuccess(null,obj);
    }
    public static Map<String,Object> defSuccess(String msg,Object obj){
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("code",SUCCESS);
        addMap(map,msg,obj);
        return map;
    }
    // 失败
    public static Map<String,Object> defFailure(){
        return defFailure(null,null);
    }
    public static Map<String,Object> defFailure(String msg){
        return defFailure(msg,null);
    }
    public static Map<String,Object> defFailure(Object obj){
        return defFailure(null,obj);
    }
    public static Map<String,Object> defFailure(String msg,Object obj){
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("code",FAILURE);
        addMap(map,msg,obj);
        return map;
    }
    /**
     * true gives {code=0, msg=success}; false gives {code=1, msg=fail}, with no data entry.
     */
    public static Map<String,Object> defOption(boolean result){
        if(result){
            return defSuccess("success");
        }else {
            return defFailure("fail");
        }
    }
    /**
     * Null arguments are left out entirely, so callers see no msg or data key rather than a key
     * mapped to null.
     */
    private static void addMap(Map map,String msg,Object obj){
        if(null!=msg)map.put("msg",msg);
        if(null!=obj)map.put("data",obj);
    }
}
