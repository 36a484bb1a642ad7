/*
 * Serializable holder for the portal dynamics feed: a response code and a today string; many lists
 * of the nested Match type covering group friend activity, coin, academy, match, club, team,
 * participation and ranking sections; several single Match entries; link strings; and flip-table
 * data made of an expiry, a hint and a list of Pic. Every section reuses Match, so an entry fills
 * only the fields its section carries and the rest stay null or 0. Two constructors each fill one
 * section, and the setters fill the rest in any order.
 */
package cn.net.fendario.xrbridge.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取约牌动态
 */
public class RespPortalDynamic implements Serializable{

	/**
	 * A fixed serialVersionUID. Changing it, or changing fields incompatibly, makes earlier
	 * serialized instances fail to deserialize. Pic and Match keep their own ids for the same
	 * reason.
	 */
	private static final long serialVersionUID = -6307198910033386797L;
	
	private String today;
	
	/**
	 * 请求响应码
	 */
	private String rcode;
	
	/**
	 * 群牌友动态数据
	 */
	private ArrayList<Match> data;
	
	/**
	 * 群牌友动态标题(改为群牌友,用户自定义)
	 */
	private String dgroupremark;
	
	/**
	 * 桥牌币动态
	 */
	private ArrayList<Match> dcm;
	/**
	 * 桥学院动态
	 */
	private ArrayList<Match> dtmatch;
	/**
	 * 赛事动态
	 */
	private ArrayList<Match> dtswiss;
	
	/**
	 * A single Match rather than a list, like peo and dcmnew. It stays null until setSayc is
	 * called.
	 */
	private Match sayc;
	
	// 掀桌子
	/**
	 * 掀桌子的过期时间
	 */
	private Integer lasttime;
	/**
	 * 掀桌子提示
	 */
	private String tinfo;
	/**
	 * 掀桌子图片
	 */
	private ArrayList<Pic> pics;
	
	/**
	 * 掀桌子图片对象
	 *
	 */
	public static class Pic implements Serializable{

		private static final long serialVersionUID = -3865697014565336507L;
		/**
		 * 掀桌子链接
		 */
		private String url;
		
		/**
		 * 掀的桌名称
		 */
		private String a;
		
		/**
		 * 掀桌子显示的标题
		 */
		private String ti;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getA() {
			return a;
		}

		public void setA(String a) {
			this.a = a;
		}

		public String getTi() {
			return ti;
		}

		public void setTi(String ti) {
			this.ti = ti;
		}
	}
	
	/**
	 * 线下便民版VIP
	 */
	private String furl;
	/**
	 * vipurl is a separate string from furl, and nothing in this class links the two.
	 */
	private String vipurl;
	/**
	 * 组队情况
	 */
	private ArrayList<Match> d;
	
	public String getFurl() {
		return furl;
	}
	public void setFurl(String furl) {
		this.furl = furl;
	}
	public String getVipurl() {
		return vipurl;
	}
	public void setVipurl(String vipurl) {
		this.vipurl = vipurl;
	}
	/**
	 * d holds team entries as Match objects and is a separate list from data, which getData
	 * returns.
	 */
	public ArrayList<Match> getD() {
		return d;
	}
	public void setD(ArrayList<Match> d) {
		this.d = d;
	}

	/**
	 * 线下俱乐部加载
	 */
	private ArrayList<Match> goffline;
	/**
	 * 是否可以申请建立俱乐部
	 * 1=可以申请
	 * 0=不可以申请
	 */
	private int creategoffline;
	/**
	 * havematchgids is a single String, not a list of ids.
	 */
	private String havematchgids;
	/**
	 * 参与赛事
	 */
	private ArrayList<Match> tx;
	
	/**
	 * 查看个人信息,或从他人主页可以跳转正在打的对局
	 */
	private Match peo;
	
	/**
	 * 俱乐部是否有新赛事
	 */
	private Match dcmnew;
	
	public Match getSayc() {
		return sayc;
	}
	public void setSayc(Match sayc) {
		this.sayc = sayc;
	}
	public Match getDcmnew() {
		return dcmnew;
	}
	public void setDcmnew(Match dcmnew) {
		this.dcmnew = dcmnew;
	}
	/**
	 * 线下逻辑
	 */
	private ArrayList<Match> dracenew;
	
	/**
	 * 俱乐部排名
	 */
	private ArrayList<Match> dcmlevel;
	/**
	 * 约牌人数
	 */
	private String dpkremark;
	
	public ArrayList<Match> getDcmlevel() {
		return dcmlevel;
	}
	public void setDcmlevel(ArrayList<Match> dcmlevel) {
		this.dcmlevel = dcmlevel;
	}
	public String getDpkremark() {
		return dpkremark;
	}
	public void setDpkremark(String dpkremark) {
		this.dpkremark = dpkremark;
	}
	public ArrayList<Match> getGoffline() {
		return goffline;
	}
	public void setGoffline(ArrayList<Match> goffline) {
		this.goffline = goffline;
	}
	
	public int getCreategoffline() {
		return creategoffline;
	}
	public void setCreategoffline(int creategoffline) {
		this.creategoffline = creategoffline;
	}
	public ArrayList<Match> getTx() {
		return tx;
	}
	public void setTx(ArrayList<Match> tx) {
		this.tx = tx;
	}
	
	public Match getPeo() {
		return peo;
	}
	public void setPeo(Match peo) {
		this.peo = peo;
	}
	
	public ArrayList<Match> getDracenew() {
		return dracenew;
	}
	public void setDracenew(ArrayList<Match> dracenew) {
		this.dracenew = dracenew;
	}
	public String getHavematchgids() {
		return havematchgids;
	}
	public void setHavematchgids(String havematchgids) {
		this.havematchgids = havematchgids;
	}
	public String getRcode() {
		return rcode;
	}
	public void setRcode(String rcode) {
		this.rcode = rcode;
	}
	public String getToday() {
		return today;
	}
	public void setToday(String today) {
		this.today = today;
	}
	/**
	 * Declared to return List, while the field and setData use ArrayList. Callers get the same
	 * list object, so changes through it change this object's data. ArrayList-only methods need a
	 * cast.
	 */
	public List<Match> getData() {
		return data;
	}
	public void setData(ArrayList<Match> data) {
		this.data = data;
	}
	public ArrayList<Match> getDtmatch() {
		return dtmatch;
	}
	public void setDtmatch(ArrayList<Match> dtmatch) {
		this.dtmatch = dtmatch;
	}
	public ArrayList<Match> getDtswiss() {
		return dtswiss;
	}
	public void setDtswiss(ArrayList<Match> dtswiss) {
		this.dtswiss = dtswiss;
	}
	public ArrayList<Match> getDcm() {
		return dcm;
	}
	public void setDcm(ArrayList<Match> dcm) {
		this.dcm = dcm;
	}
	/**
	 * A boxed Integer, so it is null when unset, although the flip-table constructor always stores
	 * a value. Unboxing getLasttime() into an int before a null check throws NullPointerException.
	 */
	public Integer getLasttime() {
		return lasttime;
	}
	public void setLasttime(Integer lasttime) {
		this.lasttime = lasttime;
	}
	public String getTinfo() {
		return tinfo;
	}
	public void setTinfo(String tinfo) {
		this.tinfo = tinfo;
	}
	public ArrayList<Pic> getPics() {
		return pics;
	}
	public void setPics(ArrayList<Pic> pics) {
		this.pics = pics;
	}
	/**
	 * 群约牌
	 */
	public String getDgroupremark() {
		return dgroupremark;
	}
	public void setDgroupremark(String dgroupremark) {
		this.dgroupremark = dgroupremark;
	}
	/**
	 * Leaves every field at its default: references are null and creategoffline is 0, which per
	 * its doc means a club cannot be applied for.
	 */
	public RespPortalDynamic() {
		
	}
	
	/**
	 * 群牌友动态数据
	 * @param today
	 * @param data
	 * @param dgroupremark
	 */
	public RespPortalDynamic(String today, ArrayList<Match> data,String dgroupremark) {
		super();
		// This constructor and the int-first one differ in the type of their first parameter,
		// which picks the overload. Here the flip-table fields and all other sections stay null.
		this.today = today;
		this.data = data;
		this.dgroupremark = dgroupremark;
	}
	
	/**
	 * 掀桌子数据
	 */
	public RespPortalDynamic(int lasttime, String tinfo, ArrayList<Pic> pics) {
		super();
		// The int argument is autoboxed into the Integer field, so objects built here never have a
		// null lasttime. The other fields stay null.
		this.lasttime = lasttime;
		this.tinfo = tinfo;
		this.pics = pics;
	}
	
	/**
	 * 动态列表中的单条实体
	 */
	public static class Match implements Serializable{

		private static final long serialVersionUID = 4915821891493561758L;
		
		/**
		 * 赛事的id
		 */
		private Integer cmid;
		
		private Integer nextcmid;
		
		/**
		 * 赛事的名称
		 */
		private String mname;
		
		/**
		 * Integer fields such as cmid, nextcmid, pkid, gmid, gid, status and msgid are null when
		 * absent. int fields such as matchid, txid, maxno, pos and img fall back to 0.
		 */
		private int matchid;
		
		private int txid;
		
		private int maxno;
		
		private String alert;
		
		private int racetype;
		
		private int lut;
		
		private int fid;
		
		private Integer pkid;
		
		/**
		 * The no-arg constructor leaves pos at 0, and 0 is one of the shown ranking positions per
		 * getPos. Only -1 hides the rank, so an entry that must show no rank needs Match(-1) or
		 * setPos(-1).
		 */
		private int pos;
		
		private Integer gmid;
		
		/**
		 * 用户昵称
		 */
		private String rmark;
		/**
		 * 用户头像
		 */
		private int img;
		
		/**
		 * 可以跳转的url
		 */
		private String url;
		
		/**
		 * 群组id
		 */
		private Integer gid;
		
		/**
		 * 组队的链接
		 */
		private String signurl;
		
		/**
		 * banner的链接
		 */
		private String ggurl;
		
		/**
		 * banner
		 */
		private String des;
		
		/**
		 * 俱乐部logo
		 */
		private String logo;
		
		/**
		 * 报名状态
		 * 2=已经申请允许开始
		 * 1=已经报名，需要提交申请，达到100%
		 * 0=已经报名，需要提交申请，中间状态
		 * -1=未报名，显示百分比
		 */
		private Integer status;
		
		
		/**
		 * 私信id
		 */
		private Integer msgid;
		
		/**
		 *participate 声明比赛 
		 *是35 或 50 或 101返回 
		 *不为35 50 101 不返回 需要的返回轮次 
		 *allocate 桌游报名  
		 *40 可报名 
		 *45可报名 
		 *notify "桌游 或 声明比赛失败提示  点击报名更新下游信息" 
		 *before 15分钟前报名
		 *
		 */
		private String remark;
		
		/**
		 * 俱乐部备注名
		 */
		private String fname;
		
		public int getMatchid() {
			return matchid;
		}

		public void setMatchid(int matchid) {
			this.matchid = matchid;
		}

		public int getTxid() {
			return txid;
		}

		public void setTxid(int txid) {
			this.txid = txid;
		}

		public int getMaxno() {
			return maxno;
		}

		public void setMaxno(int maxno) {
			this.maxno = maxno;
		}

		public String getAlert() {
			return alert;
		}

		public void setAlert(String alert) {
			this.alert = alert;
		}

		public int getRacetype() {
			return racetype;
		}

		public void setRacetype(int racetype) {
			this.racetype = racetype;
		}

		public int getLut() {
			return lut;
		}

		public void setLut(int lut) {
			this.lut = lut;
		}

		public int getFid() {
			return fid;
		}

		public void setFid(int fid) {
			this.fid = fid;
		}

		public Integer getPkid() {
			return pkid;
		}

		public void setPkid(Integer pkid) {
			this.pkid = pkid;
		}

		/**
		 * 赛事的id
		 * @return
		 */
		public Integer getCmid() {
			return cmid;
		}

		public void setCmid(Integer cmid) {
			this.cmid = cmid;
		}

		public Integer getNextcmid() {
			return nextcmid;
		}

		public void setNextcmid(Integer nextcmid) {
			this.nextcmid = nextcmid;
		}

		/**
		 * 赛事名称
		 * @return
		 */
		public String getMname() {
			return mname;
		}

		public void setMname(String mname) {
			this.mname = mname;
		}

		/**
		 * 私信id
		 * @return
		 */
		public Integer getMsgid() {
			return msgid;
		}

		public void setMsgid(Integer msgid) {
			this.msgid = msgid;
		}

		/**
		 * 返回对应的types
		 * @return
		 */
		private int type;
		
		public Match() {
		}
		
		/**
		 * Sets only pos and leaves every other field at its default.
		 */
		public Match(int pos) {
			this.pos = pos;
		}
		
		/**
		 * 返回对应的种类
		 * @return
		 */
		public int getType() {
			// type is an int, so an entry whose type was never set reads as type 0.
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		
		/**
		 * 0，1，2排名,-1则不显示
		 */
		public int getPos() {
			return pos;
		}

		public void setPos(int pos) {
			this.pos = pos;
		}
		
		/**
		 * 返回用户名称
		 * @return
		 */
		public String getRmark() {
			return rmark;
		}

		/**
		 * The parameter is named remark, but the method writes rmark, the nickname. The separate
		 * remark field changes only through setRemark.
		 */
		public void setRmark(String remark) {
			this.rmark = remark;
		}

		/**
		 * 头像的id
		 * @return
		 */
		public int getImg() {
			return img;
		}

		public void setImg(int img) {
			this.img = img;
		}

		/**
		 * 跳转的url
		 * @return
		 */
		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * 跳转群组的id
		 * @return
		 */
		public Integer getGmid() {
			return gmid;
		}

		public void setGmid(Integer gmid) {
			this.gmid = gmid;
		}

		public Integer getGid() {
			return gid;
		}

		public void setGid(Integer gid) {
			this.gid = gid;
		}

		/**
		 * 组队signurl
		 * @return
		 */
		public String getSignurl() {
			return signurl;
		}

		public void setSignurl(String signurl) {
			this.signurl = signurl;
		}

		/**
		 * BANNER的链接
		 * @return
		 */
		public String getGgurl() {
			return ggurl;
		}

		public void setGgurl(String ggurl) {
			this.ggurl = ggurl;
		}

		/**
		 * banner
		 * @return
		 */
		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}

		/**
		 * logo图标
		 * @return
		 */
		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		/**
		 * Returns null when status was never set, a case outside the documented codes -1 to 2.
		 * Comparing two Integers with == compares references, so use equals, or unbox after a null
		 * check.
		 */
		public Integer getStatus() {
			return status;
		}

		public void setStatus(Integer status) {
			this.status = status;
		}

		/**
		 * 群备注
		 * @return
		 */
		public String getFname() {
			return fname;
		}

		public void setFname(String fname) {
			this.fname = fname;
		}

		/**
		 * remark carries different kinds of text depending on the entry, as its field doc lists.
		 * This getter returns it unchanged.
		 */
		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
		
	}
}
