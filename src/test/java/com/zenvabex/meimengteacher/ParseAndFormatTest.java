/*
 * Tests pure helpers rather than screens: the MainJsonParse readers, URLWrapper's query building,
 * WrapUtil's line-break handling and DateUtil's formatting. The parsers take a file path, not a
 * string, so each JSON sample goes through file() into a temporary folder that the rule removes
 * after each test. Each parser is fed one well-formed reply and then variants with a renamed or
 * missing key, a missing data array, a null row or a nonexistent path, and each variant must give
 * null.
 */
package com.zenvabex.meimengteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selrelio.util.DateUtil;
import com.selrelio.util.WrapUtil;
import com.zenvabex.meimengteacher.bean.CommNoticeList;
import com.zenvabex.meimengteacher.bean.CommonEntity;
import com.zenvabex.meimengteacher.bean.CommonNoticeEntity;
import com.zenvabex.meimengteacher.bean.MediaCommBean;
import com.zenvabex.meimengteacher.bean.PhotoWallEntity;
import com.zenvabex.meimengteacher.datedeal.MainJsonParse;
import com.zenvabex.meimengteacher.utils.URLWrapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Extends AppTest so that the server-address setting is in place whichever test class loads the app first. */
public class ParseAndFormatTest extends AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Turns single quotes into double ones so samples can be written without escapes, which means
	 * no sample may contain an apostrophe of its own.
	 */
	private String file(String json) throws Exception {
		File f = folder.newFile();
		Files.write(f.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	@Test
	public void mainJsonParseGivesTheRowsOrNull() throws Exception {
		String notice = "{'content':'明天放假','createtime':'2024-05-01 08:00:00','createuid':'3','id':'7','status':'0','title':'t','type':2}";
		// Notices arrive grouped by day: data holds entries with a date and a list, and the row
		// read here is the first notice of the first day.
		CommonEntity notices = MainJsonParse.toParseNoticeJson(file("{'code':0,'msg':'success','data':[{'date':'2024-05-01','list':[" + notice + "]}]}"));
		CommonNoticeEntity n = ((CommNoticeList) notices.getList().get(0)).getArraylist().get(0);
		assertEquals("明天放假", n.getContent());
		assertEquals("7", n.getId());
		assertEquals(2, n.getType());
		// Renaming 'title' to 'x' leaves one row without a key it needs, and the whole reply gives
		// null rather than a list without that row.
		assertNull(MainJsonParse.toParseNoticeJson(file("{'code':0,'msg':'success','data':[{'date':'2024-05-01','list':["
				+ notice.replace("'title'", "'x'") + "]}]}")));
		assertNull(MainJsonParse.toParseNoticeJson(file("{'code':0,'msg':'success'}")));
		assertNull(MainJsonParse.toParseNoticeJson(folder.getRoot() + "/none"));

		// labels is one comma-separated string that the entity splits in the given order, so '3,1'
		// becomes {"3", "1"}.
		String wall = "{'id':1,'title':'t','createtime':'c','praisecount':2,'comcount':'0','videourl':'','labels':'3,1','images':[],'comment':[]}";
		PhotoWallEntity w = (PhotoWallEntity) MainJsonParse.toParseGroupJson(file("{'code':0,'msg':'success','data':[" + wall + "]}")).getList().get(0);
		assertArrayEquals(new String[] { "3", "1" }, w.getLabels());
		assertEquals(0, w.getImages().size());
		assertNull(MainJsonParse.toParseGroupJson(file("{'code':0,'msg':'success','data':[" + wall.replace(",'comment':[]", "") + "]}")));
		assertNull(MainJsonParse.toParseGroupJson(file("{'code':0,'msg':'success','data':[" + wall + ",null]}")));

		String med = "{'evestatus':'0','fuyaotime':'早','jiliang':'1','moringstatus':'1','noonstatus':'0','remark':'','time':'2024-05-01',"
				+ "'uclasses':'大一班','uname':'张小明','uparentname':'张伟','utel':'1','yaowuname':'药'}";
		// Here code is a string ('0'), not the number the other two replies carry.
		CommonEntity meds = MainJsonParse.toParseMediaCommJson(file("{'code':'0','msg':'success','data':[" + med + "]}"));
		assertEquals("1", ((MediaCommBean) meds.getList().get(0)).getMoringstatus());
		assertNull(MainJsonParse.toParseMediaCommJson(file("{'code':'5','msg':'m','data':[" + med.replace("'utel'", "'x'") + "]}")));
		assertNull(MainJsonParse.toParseMediaCommJson(folder.getRoot() + "/none"));
	}

	@Test
	public void urlWrapperEncodesEachValue() {
		URLWrapper url = new URLWrapper("http://h/app!addressbook.action");
		url.addParameter("username", "李 芳&x=1");
		url.addParameter("role", null);
		// Values are form-encoded as UTF-8: the space becomes '+', and '&' and '=' are escaped so
		// the value cannot start a parameter of its own. A null value leaves 'role=' with nothing
		// after it.
		assertEquals("http://h/app!addressbook.action?username=%E6%9D%8E+%E8%8A%B3%26x%3D1&role=", url.getRequestURL());
		// The base already has a query, so the new parameter is joined with '&' rather than '?'.
		URLWrapper more = new URLWrapper("http://h/a.action?page=1");
		more.addParameter("q", "1");
		assertEquals("http://h/a.action?page=1&q=1", more.getRequestURL());
	}

	@Test
	public void handlerSpaceTurnsLiteralBackslashNIntoLineBreaks() {
		// Only the two characters backslash and n become CRLF. A lone 'n' or a trailing backslash
		// stays as it is.
		assertEquals("饭后\r\n温水送服", WrapUtil.handlerSpace("饭后\\n温水送服"));
		assertEquals("Penicillin", WrapUtil.handlerSpace("Penicillin"));
		assertEquals("n", WrapUtil.handlerSpace("n"));
		assertEquals("", WrapUtil.handlerSpace(""));
		assertEquals("饭后\r\n", WrapUtil.handlerSpace("饭后\\n"));
		assertEquals("饭后\\", WrapUtil.handlerSpace("饭后\\"));
	}

	@Test
	public void dateUtilFormatsAndFallsBackToEmpty() {
		assertEquals("2024-05-01", DateUtil.dataTimeFormat1("2024-05-01 14:30:00"));
		assertEquals("", DateUtil.dataTimeFormat1("yesterday"));
		assertEquals("", DateUtil.dataTimeFormat1(null));
		assertEquals("2013-03-12", DateUtil.displayDateFormat("20130312"));
		assertEquals("2013年03月12日 14:30:00", DateUtil.dataTimeFormat("20130312143000"));
		// The hour comes from the compact yyyyMMddHHmmss form; '14:30' does not fit it and gives
		// 0.
		assertEquals(14, DateUtil.getHourValue("20130312143000"));
		assertEquals(0, DateUtil.getHourValue("14:30"));
		assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DATE), DateUtil.getDaysOfCurrentMonth());
		assertEquals(3.14, DateUtil.dataDoubleFormat(3.14159), 0);
		// a zone where it is now 15 o'clock: the current time shows the afternoon hour
		TimeZone zone = TimeZone.getDefault();
		// The offset is 15 minus the current UTC hour, in hours. At 09 UTC it is +6 h, and at 20
		// UTC it is -5 h, so local time reads 15 either way. Characters 11-13 are the hour, and 15
		// tells a 24-hour clock from a 12-hour one.
		TimeZone.setDefault(new SimpleTimeZone((15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) * 3600000, "PM"));
		try {
			assertEquals("15", DateUtil.currentDateTime().substring(11, 13));
		} finally {
			// The default zone is shared by the whole JVM, so it is put back even if the assertion
			// fails.
			TimeZone.setDefault(zone);
		}
	}
}
