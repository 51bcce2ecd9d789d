// Stands in for the app server, one of the two servers the app calls: the /api/v1 endpoints the app
// posts its forms to, with their sig, RT, token and JWT checks and the reply codes the app acts on.
package stubbackend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.codec.digest.DigestUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppServer {
    private static final long RT_WINDOW = 5 * 60 * 1000;
    private static final int EXPIRES = 7200;
    private static final int PAGE_SIZE = 5;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Each endpoint's signed fields: sign type ("1" values joined by commas, "2" key=value pairs), then the keys. */
    private static final Map<String, String[]> SIGNED = Map.ofEntries(
            Map.entry("client/getSystemApp", new String[]{"1 device,systemName,systemVersion,model,brand,RT"}),
            Map.entry("client/getSystemToken", new String[]{"2 appid,appkey,vs,vp,RT"}),
            Map.entry("client/authcode4signup", new String[]{"1 cellphone,RT"}),
            Map.entry("client/authcode4pass", new String[]{"1 cellphone,RT"}),
            Map.entry("client/signup4Parents", new String[]{"2 cellphone,password,randomCode,RT",
                    "2 cellphone,password,randomCode,gradeCode,classCode,sx,br,ic,invitCode,schoolId,schoolCode,classId,proId,RT"}),
            Map.entry("client/loginParents", new String[]{"2 cellphone,uid,random,pp,RT"}),
            Map.entry("parents/chgPass", new String[]{"1 cellphone,NP,random,RT"}),
            Map.entry("parents/queryRelatedStudents", new String[]{"2 appid,ni,RT"}),
            Map.entry("parents/addStudents", new String[]{"2 UI,gradeCode,classCode,sx,br,ic,invitCode,schoolId,schoolCode,classId,proId,RT"}),
            Map.entry("parents/modStudents", new String[]{"2 UI,sx,br,ic,ni,RT"}),
            Map.entry("parents/unbindStudents", new String[]{"1 NI,SI,RT"}),
            Map.entry("parents/updateStudentPhotos", new String[]{"2 appid,PH,UI,RT"}),
            Map.entry("parents/commitFeedback", new String[]{"1 ui,lw,RT"}),
            Map.entry("index/queryHotInfos", new String[]{"2 appid,token,iid,startPage,RT"}));

    static JsonObject handle(StubBackend s, String path, Map<String, Object> form, String host) {
        String[] specs = SIGNED.get(path);
        if (specs == null) {
            return null;
        }
        if (s.refusals.containsKey(path)) {
            return reply(s.refusals.get(path));
        }
        Map<String, String> f = new HashMap<>();
        for (Map.Entry<String, Object> field : form.entrySet()) {
            if (field.getValue() instanceof String) {
                f.put(field.getKey(), (String) field.getValue());
            }
        }
        String phone = phoneOf(f.get("cellphone"));
        Map<String, String> signed = new HashMap<>(f);
        if (phone != null) {
            signed.put("cellphone", phone);
        }
        if (!signedBy(signed, specs)) {
            return reply(40003);
        }
        long now = System.currentTimeMillis() + s.clockOffset;
        if (!f.getOrDefault("RT", "").matches("\\d{1,18}") || Math.abs(now - Long.parseLong(f.get("RT"))) > RT_WINDOW) {
            return reply(40007);
        }
        StubBackend.User user = s.jwtUsers.get(f.get("jwt"));
        if (path.startsWith("parents/") && !path.equals("parents/chgPass")) {
            if (user == null || s.jwtExpiry.get(f.get("jwt")) < now) {
                return reply(50002);
            }
        } else if (!path.startsWith("client/getSystem")) {
            String app = s.tokenApps.get(f.get("token"));
            if (app == null || !app.equals(f.get("appid"))) {
                return reply(40002);
            }
        }
        StubBackend.User account = s.users.get(phone);
        JsonObject result = new JsonObject();
        switch (path) {
            case "client/getSystemApp":
                result.addProperty("appid", StubBackend.newKey());
                result.addProperty("appkey", StubBackend.newKey());
                s.appKeys.put(result.get("appid").getAsString(), result.get("appkey").getAsString());
                return reply(0, "result", result);
            case "client/getSystemToken":
                String key = s.appKeys.get(f.get("appid"));
                if (key == null || !key.equals(f.get("appkey"))) {
                    return reply(40004);
                }
                result.addProperty("token", StubBackend.newKey());
                s.tokenApps.put(result.get("token").getAsString(), f.get("appid"));
                return reply(0, "result", result);
            case "client/authcode4signup":
            case "client/authcode4pass":
                if ((account != null) != path.endsWith("pass")) {
                    return reply(50001);
                }
                s.smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
                System.out.println("SMS code for " + phone + ": " + s.smsCodes.get(phone));
                return reply(0);
            case "client/signup4Parents":
                if (account != null) {
                    return reply(50001);
                }
                if (!f.getOrDefault("randomCode", "").equals(s.smsCodes.get(phone))) {
                    return reply(40005);
                }
                account = new StubBackend.User();
                account.id = s.newId();
                account.phone = phone;
                account.nickname = phone;
                account.password = f.get("password");
                s.users.put(phone, account);
                s.smsCodes.remove(phone);
                if (f.containsKey("nn")) {
                    account.students.add(newStudent(s, f, form, host));
                }
                return reply(0);
            case "client/loginParents":
                if (account == null) {
                    return reply(50001);
                }
                if (!account.password.equals(f.get("pp"))) {
                    return reply(40008);
                }
                String jwt = StubBackend.newKey();
                s.jwtUsers.put(jwt, account);
                s.jwtExpiry.put(jwt, now + EXPIRES * 1000L);
                result.addProperty("a", account.id);
                result.addProperty("b", account.nickname);
                result.addProperty("l", String.valueOf(account.students.size()));
                result.addProperty("jwt", jwt);
                result.addProperty("expires", String.valueOf(EXPIRES));
                return reply(0, "result", result);
            case "parents/chgPass":
                if (account == null) {
                    return reply(50001);
                }
                if (!f.getOrDefault("random", "").equals(s.smsCodes.get(phone))) {
                    return reply(40005);
                }
                account.password = f.get("NP");
                s.smsCodes.remove(phone);
                return reply(0);
            case "parents/queryRelatedStudents":
                return reply(0, "data", new Gson().toJsonTree(user.students));
            case "parents/addStudents":
                user.students.add(newStudent(s, f, form, host));
                return reply(0);
            case "parents/modStudents":
                JsonObject student = find(user.students, f.get("ni"));
                if (student == null) {
                    return reply(40001);
                }
                student.addProperty("e", plain(f.get("nn")));
                student.addProperty("f", f.get("sx"));
                student.addProperty("g", plain(f.get("br")));
                student.addProperty("i", f.get("ic"));
                return reply(0);
            case "parents/unbindStudents":
                return user.students.remove(find(user.students, f.get("SI"))) ? reply(0) : reply(40001);
            case "parents/updateStudentPhotos":
                student = find(user.students, f.get("UI"));
                if (student == null) {
                    return reply(40001);
                }
                if (!(form.get("file") instanceof byte[])) {
                    return reply(40006);
                }
                student.addProperty("h", s.saveFile(host, (String) form.get("file.name"), (byte[]) form.get("file")));
                return reply(0);
            case "parents/commitFeedback":
                result.addProperty("ui", f.get("ui"));
                result.addProperty("lw", f.get("lw"));
                result.addProperty("fc", f.get("fc"));
                s.feedback.add(result);
                return reply(0);
            default: // index/queryHotInfos
                if (!f.getOrDefault("startPage", "").matches("\\d{1,6}")) {
                    return reply(40001);
                }
                JsonArray page = new JsonArray();
                JsonArray notices = s.seed.getAsJsonArray("notices");
                for (int i = Integer.parseInt(f.get("startPage")) * PAGE_SIZE; i < notices.size() && page.size() < PAGE_SIZE; i++) {
                    JsonObject notice = notices.get(i).getAsJsonObject().deepCopy();
                    for (String image : new String[]{"e", "f", "g"}) {
                        if (notice.has(image)) {
                            notice.addProperty(image, StubBackend.fileUrl(host, notice.get(image).getAsString()));
                        }
                    }
                    page.add(notice);
                }
                return reply(0, "data", page);
        }
    }

    private static JsonObject reply(int code) {
        return reply(code, null, null);
    }

    private static JsonObject reply(int code, String name, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", code == 0 ? "ok" : "refused with code " + code);
        if (name != null) {
            reply.add(name, value);
        }
        return reply;
    }

    /** A student as the app's StudentInfo reads it, from an addStudents or signup4Parents form. */
    private static JsonObject newStudent(StubBackend s, Map<String, String> f, Map<String, Object> form, String host) {
        JsonObject student = new JsonObject();
        student.addProperty("a", s.newId());
        student.addProperty("b", plain(f.get("gradeCode")));
        student.addProperty("c", plain(f.get("classCode")));
        student.addProperty("e", plain(f.get("nn")));
        student.addProperty("f", f.get("sx"));
        student.addProperty("g", plain(f.get("br")));
        student.addProperty("h", form.get("file") instanceof byte[]
                ? s.saveFile(host, (String) form.get("file.name"), (byte[]) form.get("file")) : "");
        student.addProperty("i", f.get("ic"));
        student.addProperty("j", plain(f.get("gradeName")));
        student.addProperty("k", plain(f.get("schoolId")));
        student.addProperty("l", plain(f.get("classId")));
        student.addProperty("m", plain(f.get("proId")));
        student.addProperty("n", plain(f.get("schoolCode")));
        return student;
    }

    private static JsonObject find(List<JsonObject> students, String id) {
        for (JsonObject student : students) {
            if (student.get("a").getAsString().equals(id)) {
                return student;
            }
        }
        return null;
    }

    /** Some screens send student fields Base64-encoded: a value is taken as Base64 only when it is
     *  well-formed Base64 of UTF-8 text that encodes back to itself. */
    static String plain(String value) {
        try {
            byte[] bytes = Base64.getDecoder().decode(value);
            if (Base64.getEncoder().encodeToString(bytes).equals(value)) {
                return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            }
        } catch (Exception e) {
            // not Base64: the value is plain
        }
        return value;
    }

    /** Turns ParamSigner.makeTicket's ticket back into the 11-digit phone, or null. */
    static String phoneOf(String ticket) {
        if (ticket == null || ticket.length() < 6) {
            return null;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : ticket.toCharArray()) {
            int digit = "ruipMsdlew".indexOf(c);
            if (digit < 0) {
                return null;
            }
            digits.append(digit);
        }
        long product = Long.parseLong(digits.substring(5));
        int factor = Math.max(digits.charAt(4) - '0', 2);
        return product % factor == 0 ? String.format("%06d", product / factor) + digits.substring(0, 5) : null;
    }

    private static boolean signedBy(Map<String, String> f, String[] specs) {
        for (String spec : specs) {
            boolean pairs = spec.charAt(0) == '2';
            String[] keys = spec.substring(2).split(",");
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < keys.length; i++) {
                String value = f.getOrDefault(keys[i], "");
                text.append(i == 0 ? "" : pairs ? "&" : ",").append(pairs ? keys[i] + "=" + value : value);
            }
            if (DigestUtils.md5Hex(text.toString()).equals(f.get("sig"))) {
                return true;
            }
        }
        return false;
    }
}
