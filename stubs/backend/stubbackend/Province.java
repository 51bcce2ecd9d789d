// Stands in for the province platform, one of the two servers the app calls: the methods the app
// posts as Base64-encoded JSON, each answered with the text its callers parse (a JSON list, an id,
// or "-1" for failure).
package stubbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Province {
    static String handle(StubBackend s, String text) {
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return "-1";
        }
        String method = get(request, "method");
        String reply = s.provinceReplies.containsKey(method) ? s.provinceReplies.get(method) : answer(s, method, request);
        System.out.println("province " + get(request, "method") + ": "
                + (reply.length() > 100 ? reply.substring(0, 100) + "..." : reply));
        return reply;
    }

    private static String answer(StubBackend s, String method, JsonObject request) {
        JsonObject condition = request.getAsJsonObject("condition");
        switch (method) {
            case "classInfo":
            case "classSchool":
                JsonArray classes = new JsonArray();
                for (JsonElement element : s.seed.getAsJsonArray("classes")) {
                    JsonObject school = element.getAsJsonObject();
                    if (method.equals("classSchool") ? get(school, "code").equals(get(condition, "code"))
                            : sameClass(school, condition)) {
                        classes.add(school);
                    }
                }
                return classes.size() == 0 ? "-1" : classes.toString();
            case "classGrad":
                JsonElement grades = s.seed.getAsJsonObject("classGrad").get(get(condition, "code"));
                return grades == null ? "-1" : grades.toString();
            case "schoolType":
            case "leaveReason":
            case "symptom":
            case "diagnose":
            case "hospitalize":
                return s.seed.get(method).toString();
            case "saveStudent": {
                JsonObject student = request.getAsJsonObject("studentInfo");
                String id = get(student, "studentId");
                boolean known = false;
                for (JsonElement element : s.seed.getAsJsonArray("classes")) {
                    known |= sameClass(element.getAsJsonObject(), student);
                }
                if (!known || get(student, "name").isEmpty() || !id.equals("0") && !s.provinceStudents.containsKey(id)) {
                    return "-1";
                }
                student = student.deepCopy();
                student.addProperty("studentId", id.equals("0") ? s.newId() : id);
                s.provinceStudents.put(get(student, "studentId"), student);
                return get(student, "studentId");
            }
            case "deleteStudent": {
                String id = get(request.getAsJsonObject("studentInfo"), "studentId");
                return s.provinceStudents.remove(id) == null ? "-1" : id;
            }
            case "saveAbensce": {
                JsonObject leave = request.getAsJsonObject("abensceInfo");
                String id = get(leave, "listId");
                String student = get(leave, "studentId");
                if (!s.provinceStudents.containsKey(student) || !id.equals("0") && !s.leaves.containsKey(id)) {
                    return "-1";
                }
                for (JsonObject other : s.leaves.values()) {
                    if (get(other, "studentId").equals(student) && !get(other, "listId").equals(id)
                            && day(get(leave, "beginDate")) <= day(get(other, "endDate"))
                            && day(get(leave, "endDate")) >= day(get(other, "beginDate"))) {
                        return "0";
                    }
                }
                leave = leave.deepCopy();
                leave.addProperty("listId", id.equals("0") ? s.newId() : id);
                leave.addProperty("confirmStatus", "0");
                s.leaves.put(get(leave, "listId"), leave);
                return get(leave, "listId");
            }
            case "deleteAbensce": {
                JsonObject wanted = request.getAsJsonObject("abensceInfo");
                JsonObject leave = s.leaves.get(get(wanted, "listId"));
                if (leave == null || !get(leave, "studentId").equals(get(wanted, "studentId"))) {
                    return "-1";
                }
                s.leaves.remove(get(wanted, "listId"));
                return get(wanted, "listId");
            }
            case "queryAbense": {
                String student = get(condition, "studentId");
                if (!s.provinceStudents.containsKey(student) || !get(condition, "start").matches("\\d{1,6}")
                        || !get(condition, "limit").matches("\\d{1,6}")) {
                    return "-1";
                }
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject leave : s.leaves.values()) {
                    if (get(leave, "studentId").equals(student)
                            && day(get(leave, "beginDate")) <= day(get(condition, "endDate"))
                            && day(get(leave, "endDate")) >= day(get(condition, "beginDate"))) {
                        rows.add(leave);
                    }
                }
                rows.sort(Comparator.comparingInt((JsonObject leave) -> day(get(leave, "beginDate"))).reversed());
                JsonArray window = new JsonArray();
                int end = Math.min(Integer.parseInt(get(condition, "limit")), rows.size());
                for (int i = Integer.parseInt(get(condition, "start")); i < end; i++) {
                    JsonObject row = rows.get(i).deepCopy();
                    row.addProperty("rn", String.valueOf(i + 1));
                    window.add(row);
                }
                return window.toString();
            }
            default:
                return "-1";
        }
    }

    private static boolean sameClass(JsonObject a, JsonObject b) {
        return get(a, "classId").equals(get(b, "classId")) && get(a, "schoolId").equals(get(b, "schoolId"))
                && get(a, "schoolCode").equals(get(b, "schoolCode"));
    }

    /** A date as yyyymmdd, from yyyy-MM-dd with or without zero padding; 0 when it is none. */
    private static int day(String date) {
        String[] parts = date.split("\\D+");
        try {
            return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String get(JsonObject object, String key) {
        return object != null && object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }
}
