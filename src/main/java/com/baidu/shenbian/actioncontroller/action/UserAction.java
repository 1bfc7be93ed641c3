/*
 * Configures a request to the user endpoint, either for one user whose id follows a slash, or for
 * the base path. setBduss sends bduss as a GET parameter, while the profile setters put nickName,
 * sex, mobilePhone, address and the sync flags into requestParams.
 */
package com.baidu.shenbian.actioncontroller.action;

public class UserAction extends BaseAction {
	private String mBaseUrl;
	public UserAction( String userId) {
		super("", ActionMapList.OPEN_API_USER[0]);
		 // Unlike most actions here, a slash is inserted before the id, so an id of 42 gives
		 // BASE_PATH + path + "/42".
		 mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_USER[1] + "/"+ userId;
		 this.setUrl(mBaseUrl);
	}
	
	public UserAction() {
        super("", ActionMapList.OPEN_API_USER[0]);
         mBaseUrl = BASE_PATH + ActionMapList.OPEN_API_USER[1];
         this.setUrl(mBaseUrl);
    }
	@Override
	public void setBduss(final String bduss) {
	    addGetParams("bduss", bduss);
	}

	public void setNickName(final String nickName) {
	    requestParams.put("nickName", nickName);
	}

	public void setSex(final String sex) {
	    requestParams.put("sex", sex);
	}

	public void setMobilePhone(final String mobilePhone) {
	    requestParams.put("mobilePhone", mobilePhone);
	}

	public void setAddress(final String address) {
	    requestParams.put("address", address);
	}

	public void setSinaSync(final String sinaSync) {
	    requestParams.put("sinaSync", sinaSync);
	}

	public void setRenrenSync(final String renrenSync) {
	    requestParams.put("renrenSync", renrenSync);
	}

	@Override
	public boolean isVIAPI() {
		return true;
	}
}
