/*
 * Turns JSON files on disk into CommonEntity results for three screens: a photo wall, notices
 * grouped by day, and medication-communication rows. Each method reads the whole file through
 * HttpUntils.readStream and decodes it with org.json. It copies the top-level code and msg into a
 * new CommonEntity, then walks the data array and stores one bean per element in the entity's
 * list. The methods share no state and can be called in any order. Any exception, from a missing
 * file to a missing key or a wrong value type, is printed and makes the result null, so callers
 * get either a complete entity or null.
 */
package com.zenvabex.meimengteacher.datedeal;

import com.zenvabex.meimengteacher.bean.CommNoticeList;
import com.zenvabex.meimengteacher.bean.CommonEntity;
import com.zenvabex.meimengteacher.bean.CommonNoticeEntity;
import com.zenvabex.meimengteacher.bean.MediaCommBean;
import com.zenvabex.meimengteacher.bean.PhotoWallCommentEntity;
import com.zenvabex.meimengteacher.bean.PhotoWallEntity;
import com.zenvabex.meimengteacher.utils.HttpUntils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainJsonParse {
	
   //从文件中解析出照片墙数据
	public static CommonEntity toParseGroupJson(String path){
		CommonEntity mainlist = null;
		try {
			FileInputStream inputStream = new FileInputStream(path);
			byte[] date = HttpUntils.readStream(inputStream);
			System.out.println();
			JSONObject jsonObject = new JSONObject(new String(date));
			int code = jsonObject.getInt("code");
			String msg1 = jsonObject.getString("msg");
			System.out.println("code" + code);
			// The entity is created before the data array is parsed, but the catch block resets it
			// to null, so a partly filled entity never reaches the caller.
			mainlist = new CommonEntity();
			mainlist.setCode(code);
			mainlist.setMsg(msg1);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			ArrayList<Object> alldatelist = new ArrayList<Object>();
			for (int k = 0; k < jsonArray.length(); k++) {
				// opt returns the element as a plain Object; an element that is not a JSON object
				// makes this cast throw, which discards the whole result.
				JSONObject object_two = (JSONObject) jsonArray.opt(k);
				PhotoWallEntity photoentity = new PhotoWallEntity();
				// 封装照片墙数据开始
				int id = object_two.getInt("id");
				String title = object_two.getString("title");
				String createtime = object_two.getString("createtime");
				int praisecount = object_two.getInt("praisecount");
				// The comment count is kept as a string while praisecount is read as an int; both
				// keys must be present.
				String comcount = object_two.getString("comcount");
				String videourl = object_two.getString("videourl");
				String labolstring = object_two.getString("labels");
				// String.split on commas turns "art,music" into two labels and an empty string
				// into one empty label, and it drops trailing empty pieces, so "art," gives just
				// one label.
				String[] labele=labolstring.split(",");
				photoentity.setLabels(labele);
				photoentity.setCmcount(comcount);
				photoentity.setCreatetime(createtime);
				photoentity.setPraisecount(praisecount);
				photoentity.setPwallid(id);
				photoentity.setTitle(title);
				photoentity.setVideourl(videourl);
				ArrayList<String> imageurllist = new ArrayList<String>();
				// Image URLs are copied in array order; an empty images array gives an empty list,
				// but a missing images key fails the whole parse.
				JSONArray imagearray = object_two.getJSONArray("images");
				for (int t = 0; t < imagearray.length(); t++) {
					String imageurl = imagearray.getString(t);
					imageurllist.add(imageurl);
				}
				photoentity.setImages(imageurllist);
				// 评论开始
				JSONArray commarray = object_two.getJSONArray("comment");
				ArrayList<PhotoWallCommentEntity> commarrlist = new ArrayList<PhotoWallCommentEntity>();
				for (int i = 0; i < commarray.length(); i++) {
					PhotoWallCommentEntity photoWallCommentEntity = new PhotoWallCommentEntity();
					JSONObject jsonobject_comm = (JSONObject) commarray.get(i);
					String cmnickname = jsonobject_comm.getString("cmnickname");
					int cmuid = jsonobject_comm.getInt("cmuid");
					String cmcontent = jsonobject_comm.getString("cmcontent");
					photoWallCommentEntity.setContent(cmcontent);
					photoWallCommentEntity.setCmuid(cmuid);
					photoWallCommentEntity.setCmnickname(cmnickname);
					commarrlist.add(photoWallCommentEntity);
				}
				// 评论结束

				photoentity.setPhotowallcomment(commarrlist);
				// 封装照片墙数据结束
				alldatelist.add(photoentity);
			}
			// The list holds PhotoWallEntity objects typed as Object, so readers must cast each
			// element back.
			mainlist.setList(alldatelist);
		} catch (Exception e) {
			e.printStackTrace();
			mainlist = null;
		}
		return mainlist;
	}
	
	//解析通知文件
		public static CommonEntity toParseNoticeJson(String path){
			CommonEntity mainlist = null;
			try {
				FileInputStream inputStream = new FileInputStream(path);
				byte[] date = HttpUntils.readStream(inputStream);
				System.out.println("date"+new String(date));
				JSONObject jsonObject=new JSONObject(new String(date));
				int code=jsonObject.getInt("code");
				String msg1=jsonObject.getString("msg");
				mainlist=new CommonEntity();
				mainlist.setCode(code);
				mainlist.setMsg(msg1);
				
				
				// Each data element is one day group with a date string and a list array of
				// notices, and it becomes one CommNoticeList.
				JSONArray array=jsonObject.getJSONArray("data");
				ArrayList<Object> listchatbena=new ArrayList<Object>();
				for(int i=0;i<array.length();i++){
					CommNoticeList commNoticeList=new CommNoticeList();
					JSONObject jsonarrayone=(JSONObject) array.opt(i);
					// The group's date string becomes its datetime, while each notice inside keeps
					// its own createtime.
					String datetime=jsonarrayone.getString("date");
					commNoticeList.setDatetime(datetime);
					JSONArray arraytwo=jsonarrayone.getJSONArray("list");
					List<CommonNoticeEntity> arraylistnotice=new ArrayList<CommonNoticeEntity>();
					for(int k=0;k<arraytwo.length();k++){
						CommonNoticeEntity commonNoticeEntity=new CommonNoticeEntity();
						JSONObject jsonObject2=(JSONObject) arraytwo.get(k);
						String content=jsonObject2.getString("content");
						String createtime=jsonObject2.getString("createtime");
						// id, status and createuid are read as strings and type as an int,
						// matching the CommonNoticeEntity setters; createtime is stored through
						// setTime.
						String createuid=jsonObject2.getString("createuid");
						String id=jsonObject2.getString("id");
						String status=jsonObject2.getString("status");
						String title=jsonObject2.getString("title");
						int type=jsonObject2.getInt("type");
						commonNoticeEntity.setContent(content);
						commonNoticeEntity.setCreateuid(createuid);
						commonNoticeEntity.setId(id);
						commonNoticeEntity.setStatus(status);
						commonNoticeEntity.setTime(createtime);
						commonNoticeEntity.setTitle(title);
						commonNoticeEntity.setType(type);
						arraylistnotice.add(commonNoticeEntity);
					}
					commNoticeList.setArraylist(arraylistnotice);
					listchatbena.add(commNoticeList);
				}
				// The list holds the CommNoticeList groups in file order, each typed as Object.
				mainlist.setList(listchatbena);
			} catch (Exception e) {
				e.printStackTrace();
				mainlist = null;
			}
			return mainlist;

		}
		
		//解析用药沟通文件
		public static CommonEntity toParseMediaCommJson(String path){
			CommonEntity mainlist = null;
			try {
				FileInputStream inputStream = new FileInputStream(path);
				byte[] date = HttpUntils.readStream(inputStream);
				System.out.println(new String(date));
				//服务器返回的数据解析
				System.out.println(new String(date));
				// Unlike the other two parsers, this entity exists before the JSON is decoded; a
				// decode failure still ends in null through the catch block.
				mainlist=new CommonEntity();
				JSONObject jsonObject=new JSONObject(new String(date));
				// code is read as a string and then converted. A non-numeric value such as "ok"
				// throws, so the parser returns null.
				String code=jsonObject.getString("code");
				String msg1=jsonObject.getString("msg");
				mainlist.setCode(Integer.parseInt(code));
				mainlist.setMsg(msg1);
				ArrayList<Object> lista=new ArrayList<Object>();
				JSONArray jsonarray=jsonObject.getJSONArray("data");
				// Every row must carry all twelve string fields. One missing key discards the
				// whole result.
				for(int i=0;i<jsonarray.length();i++){
					MediaCommBean entity=new MediaCommBean();
					JSONObject onject_all=(JSONObject) jsonarray.opt(i);
					String evestatus=onject_all.getString("evestatus");
					String fuyaotime=onject_all.getString("fuyaotime");
					String jiliang=onject_all.getString("jiliang");
					String moringstatus=onject_all.getString("moringstatus");
					String noonstatus=onject_all.getString("noonstatus");
					String remark=onject_all.getString("remark");
					String time=onject_all.getString("time");
					String uclasses=onject_all.getString("uclasses");
					String uname=onject_all.getString("uname");
					String uparentname=onject_all.getString("uparentname");
					String utel=onject_all.getString("utel");
					String yaowuname=onject_all.getString("yaowuname");
					entity.setEvestatus(evestatus);
					entity.setFuyaotime(fuyaotime);
					entity.setJiliang(jiliang);
					entity.setMoringstatus(moringstatus);
					entity.setNoonstatus(noonstatus);
					entity.setRemark(remark);
					entity.setTime(time);
					entity.setUclasses(uclasses);
					entity.setUname(uname);
					entity.setUparentname(uparentname);
					entity.setUtel(utel);
					entity.setYaowuname(yaowuname);
					lista.add(entity);
				}
			
				// Rows keep the order of the data array; an empty array yields an entity with an
				// empty list.
				mainlist.setList(lista);
				System.out.println("---mainlist----"+mainlist.getList());
			} catch (Exception e) {
				e.printStackTrace();
				mainlist = null;
			}
			return mainlist;
		}
	
		
}
