/*
 * Lets the signed-in user enter their registration record. getInformation loads that user's record
 * the first time it is read, inputPage returns the form, and saveInformation stamps times and
 * ownership before saving the bound record.
 */
package com.jalderia.oa.extra;

import com.jalderia.platform.login.UserOnlineInfo;

import java.util.Date;

import net.cyan.arachne.annotation.Service;
import net.cyan.nest.annotation.Inject;

/**
 *服务类
 *
 * 
 */
@Service
public class InformationService
{
     @Inject
     private UserOnlineInfo userOnlineInfo;

     @Inject
     private InformationDao dao;

     private Information information;

     /**
      * The lookup runs only while no record is held, so later calls return the cached or bound
      * object.
      */
     public Information getInformation() throws Exception {
          if(information == null)
               information = dao.getInformationByUserId(userOnlineInfo.getUserId());
          return information;
     }

     public void setInformation(Information information) {
          this.information = information;
     }

     @Service(url = "/oa/extra/inputinformation")
     public String inputPage()throws Exception{
          return "/oa/extra/information.ptl";
     }

     @Service
     public Boolean saveInformation()throws Exception{
          Date now = new Date();
          // The creation time is set only for a record without an id, so edits keep the first
          // time.
          if(information == null || information.getInformationId() == null)
               information.setCreatTime(now);
          information.setUpdateTime(now);
          // The department comes from the bureau id, not the department id.
          information.setDeptId(userOnlineInfo.getBureauId());
          information.setUserId( userOnlineInfo.getUserId());
          dao.save(information);
          return true;
     }
}
