// Stand-in for the two servers the app talks to: the account server (Config.VIP_URL: captcha, login,
// pay orders, account deletion) and the conversion server (Config.PDFCONVERT_URL: upload, convert,
// status, download). One loopback HTTP server; accounts in memory, uploads and results in a temp dir.
// It also stands in for WeChat's sign-in API (Config.WECHAT_API_URL: sns/oauth2/access_token, sns/userinfo): the
// WeChat user is derived from the authorisation code, each code is good once.
package com.alrotix.pdfconverter.stubs.server

import com.alrotix.pdfconverter.bean.AliPayBean
import com.alrotix.pdfconverter.bean.CancelUnRegisterBean
import com.alrotix.pdfconverter.bean.Config
import com.alrotix.pdfconverter.bean.Constants
import com.alrotix.pdfconverter.bean.ConvertFileData
import com.alrotix.pdfconverter.bean.ConvertFileResponseWrapper
import com.alrotix.pdfconverter.bean.ConvertFilesData
import com.alrotix.pdfconverter.bean.FeeConfigBean
import com.alrotix.pdfconverter.bean.LoginBean
import com.alrotix.pdfconverter.bean.StatusData
import com.alrotix.pdfconverter.bean.UnRegisterBean
import com.alrotix.pdfconverter.bean.UpLoadFileData
import com.alrotix.pdfconverter.bean.UpLoadFilesData
import com.alrotix.pdfconverter.bean.VerifyCodeBean
import com.alrotix.pdfconverter.bean.WeChatBean
import com.alrotix.pdfconverter.bean.WeChatDataBean
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.text.PDFTextStripper
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

class StandInServer private constructor(private val server: HttpServer) {
    val baseUrl = "http://localhost:${server.address.port}/"

    private class Account(val username: String) {
        @Volatile var member = false
        @Volatile var startTime = 0L
        @Volatile var endTime = 0L
        @Volatile var deleteTime = 0L   // 注销生效时间(秒)，0为未申请注销
    }

    private class Task(val id: Int, val nodeId: String, val type: String, val params: Map<String, String>) {
        @Volatile var status = Config.TRANS_STATE_STARTED
        @Volatile var position = 0
        @Volatile var message = ""
        @Volatile var result: File? = null
    }

    private class Part(val name: String, val filename: String?, val data: ByteArray)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "stand-in").apply { isDaemon = true } }
    private val random = SecureRandom()
    private val jwtKey = ByteArray(32).also { random.nextBytes(it) }
    private val fee = FeeConfigBean(1, 30, 198, 398, 5)
    private val accounts = ConcurrentHashMap<String, Account>()
    private val codes = ConcurrentHashMap<String, String>()           // 手机号 -> 验证码
    private val orders = ConcurrentHashMap<String, Map<String, Any>>() // 订单号 -> 未支付订单
    private val files = ConcurrentHashMap<String, File>()              // "nid/fileId" -> 上传的文件
    private val tasks = ConcurrentHashMap<Int, Task>()
    private val ids = AtomicInteger(1)
    private val dir: File = Files.createTempDirectory("standin").toFile()
    @Volatile private var lastParams: Map<String, String> = emptyMap()
    private val wechatCodes = ConcurrentHashMap.newKeySet<String>()       // 用过的微信授权码
    private val wechatTokens = ConcurrentHashMap<String, String>()        // 微信 access_token -> openid

    init {
        server.createContext("/") { handle(it) }
        server.executor = pool
    }

    /** 只有测试在进程内调用才能开通会员，应用的任何请求都不会 */
    fun setMember(username: String, member: Boolean) {
        val acc = accounts.computeIfAbsent(username) { Account(it) }
        acc.member = member
        acc.startTime = if (member) now() else 0
        acc.endTime = if (member) now() + 365 * DAY else 0
    }

    /** 最近一次 /api/<converttype> 或 pdf/images 请求的表单字段，重复字段(fileIds[]、names[])以逗号连接 */
    fun lastConvertParams(): Map<String, String> = lastParams

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
        dir.deleteRecursively()
    }

    private fun handle(ex: HttpExchange) {
        var code = 500
        try {
            code = route(ex)
        } catch (e: Exception) {
            runCatching { json(ex, mapOf("result" to 0, "errMsg" to (e.message ?: e.toString())), 500) }
        } finally {
            ex.close()
        }
        println("StandIn ${ex.requestMethod} ${ex.requestURI.path} -> $code ${ex.getAttribute("log") ?: ""}")
    }

    private fun route(ex: HttpExchange): Int {
        val body = ex.requestBody.readBytes()
        val q = parseForm(ex.requestURI.rawQuery).toMap()
        val path = ex.requestURI.path
        if (path.startsWith("/api/")) return api(ex, path.removePrefix("/api/"), q, body)
        if (path.startsWith("/sns/")) return wechat(ex, path, q)
        val answer: (Map<String, String>) -> Any = when (path) {
            "/v1.0/online/app/sendcaptcha.php" -> ::sendCaptcha
            "/v1.0/online/app/login.php" -> ::login
            "/v1.0/online/app/pay.php" -> ::pay
            "/v1.0/deleteuser.php" -> ::deleteUser
            "/v1.0/canceldeleteuser.php" -> ::cancelDelete
            else -> return json(ex, mapOf("result" to 0, "errMsg" to "没有这个接口: $path"), 404)
        }
        // 签名：除 s 外的参数按名字排序，name=value 用 & 连接(原始值)，接上 SECRET 取 md5
        val signed = q.filterKeys { it != "s" }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        if (md5(signed + Constants.SECRET) != q["s"])
            return json(ex, mapOf("result" to 0, "errInfo" to "SignError", "errMsg" to "签名校验失败"))
        return json(ex, answer(q))
    }

    /*************** 账号服务 ***************/

    private fun sendCaptcha(q: Map<String, String>): Any {
        val mobile = q["mobile"] ?: ""
        val code = q["code"] ?: ""
        codes[mobile] = code
        println("SMS to $mobile: $code")
        return VerifyCodeBean(1, "")
    }

    private fun login(q: Map<String, String>): Any {
        val name = q["username"] ?: ""
        if (name.isEmpty()) return mapOf("result" to 0, "errInfo" to "", "errMsg" to "用户名为空")
        // 注销期已过的账号删除，再登录即为新账号
        accounts[name]?.let { if (it.deleteTime in 1..now()) accounts.remove(name) }
        val acc = accounts.computeIfAbsent(name) { Account(it) }
        if (acc.deleteTime > 0)
            return LoginBean(0, 0, 0, 0, DELETE_DAYS, "", mutableListOf(fee), "CancelUser", "账号正在等待注销", acc.deleteTime)
        return LoginBean(1, if (acc.member) 1 else 0, acc.startTime, acc.endTime, DELETE_DAYS, jwt(name),
            mutableListOf(fee), "", "", 0)
    }

    // 计费替身：只生成未支付订单，不会开通会员
    private fun pay(q: Map<String, String>): Any {
        val acc = accounts[q["username"] ?: ""]
        val mon = q["mon"]?.toIntOrNull()
        // mon 实际是 PayInfo 的价格；也接受月数 1/12/36
        val price = when {
            mon in listOf(fee.fee_mon, fee.fee_year, fee.fee_year3, fee.fee_single) -> mon
            mon == 1 -> fee.fee_mon
            mon == 12 -> fee.fee_year
            mon == 36 -> fee.fee_year3
            else -> null
        }
        if (acc == null || q["fee_id"] != fee.id.toString() || price == null)
            return mapOf("result" to 0, "errInfo" to "", "errMsg" to "订单参数错误")
        val now = now()
        val orderNo = SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + ids.getAndIncrement()
        orders[orderNo] = mapOf("username" to acc.username, "fee_id" to fee.id, "price" to price,
            "pay" to (q["pay"] ?: ""), "paid" to false)
        if (q["pay"] == "1") {
            val nonce = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
            // The partner id is a fixed value and the prepay id is built from the order number,
            // whereas WeChat Pay issues the prepay id from its unified-order call. The sign has
            // WeChat Pay's app-sign form (sorted fields, then &key=, MD5 in upper case), but it is
            // keyed with Constants.SECRET.
            val partner = "1900000001"
            val prepay = "wx$orderNo"
            val sign = md5("appid=${Config.WECHAT_APP_ID}&noncestr=$nonce&package=Sign=WXPay&partnerid=$partner" +
                    "&prepayid=$prepay&timestamp=$now&key=${Constants.SECRET}").uppercase()
            return WeChatBean(1, WeChatDataBean(Config.WECHAT_APP_ID, nonce, "Sign=WXPay", partner, prepay, now, sign), "", "")
        }
        val biz = gson.toJson(mapOf("out_trade_no" to orderNo, "total_amount" to "$price.00", "subject" to "会员",
            "product_code" to "QUICK_MSECURITY_PAY"))
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(now * 1000))
        // The app_id here is a fixed value, not a merchant's Alipay app id.
        val order = "app_id=2021000000000001&biz_content=$biz&charset=utf-8&method=alipay.trade.app.pay" +
                "&sign_type=RSA2&timestamp=$time&version=1.0"
        // Although the order says sign_type=RSA2, the sign is an HMAC-SHA256 under a random key
        // made at each server start, not the RSA2 (SHA256withRSA) signature with a merchant
        // private key that Alipay uses.
        return AliPayBean(1, "$order&sign=" + b64(hmac(order)), "")
    }

    private fun deleteUser(q: Map<String, String>): Any {
        val acc = accounts[q["username"] ?: ""] ?: return UnRegisterBean("", 0, "", "账号不存在")
        acc.deleteTime = now() + DELETE_DAYS * DAY
        return UnRegisterBean(acc.deleteTime.toString(), 1, "", "")
    }

    private fun cancelDelete(q: Map<String, String>): Any {
        val acc = accounts[q["username"] ?: ""] ?: return CancelUnRegisterBean(0, "账号不存在")
        acc.deleteTime = 0
        return CancelUnRegisterBean(1, "")
    }

    // HS256 JWT：header.payload.signature，base64url 无填充
    private fun jwt(username: String): String {
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = b64(gson.toJson(mapOf("sub" to username, "iat" to now())).toByteArray())
        return "$head.$payload." + b64(hmac("$head.$payload"))
    }

    private fun jwtUser(token: String?): Account? {
        val p = token?.removePrefix("Bearer ")?.split('.') ?: return null
        if (p.size != 3) return null
        return runCatching {
            val decoder = Base64.getUrlDecoder()
            if (!MessageDigest.isEqual(hmac("${p[0]}.${p[1]}"), decoder.decode(p[2]))) return null
            gson.fromJson(String(decoder.decode(p[1])), Map::class.java)["sub"] as? String
        }.getOrNull()?.let { accounts[it] }
    }

    /*************** 微信开放平台(登录) ***************/

    private fun wechat(ex: HttpExchange, path: String, q: Map<String, String>): Int {
        val code = q["code"] ?: ""
        val openid = wechatTokens[q["access_token"] ?: ""]
        val answer: Map<String, Any> = when {
            path.startsWith("/sns/headimg/") -> return headImage(ex, path.removePrefix("/sns/headimg/"))
            path == "/sns/oauth2/access_token" -> when {
                q["appid"] != Config.WECHAT_APP_ID -> wxError(40013, "invalid appid")
                q["secret"] != Config.WECHAT_SECRET -> wxError(40125, "invalid appsecret")
                q["grant_type"] != "authorization_code" -> wxError(40002, "invalid grant_type")
                // Any non-empty string is accepted as an authorisation code, and an unused code
                // never expires here. WeChat issues codes only through its sign-in flow and
                // rejects them once they expire.
                code.isEmpty() -> wxError(40029, "invalid code")
                !wechatCodes.add(code) -> wxError(40163, "code been used")
                else -> {
                    // The openid is derived from the code, so every new code gives a new openid
                    // and unionid. In WeChat, one user keeps the same openid within an app across
                    // sign-ins. Example: two sign-ins by the same person with codes "a" and "b"
                    // become two different users here.
                    val id = "o" + md5(Config.WECHAT_APP_ID + code).take(27)
                    val token = b64(ByteArray(24).also { random.nextBytes(it) })
                    wechatTokens[token] = id
                    // The reply states expires_in 7200, but tokens in wechatTokens never expire in
                    // this stub, unlike WeChat. A refresh_token is returned, yet there is no
                    // /sns/oauth2/refresh_token route, so a refresh request falls to the 40066
                    // invalid url answer.
                    mapOf("access_token" to token, "expires_in" to 7200, "refresh_token" to b64(hmac(token)),
                        "openid" to id, "scope" to "snsapi_userinfo", "unionid" to unionId(id))
                }
            }
            // The user info is made up from the openid: the nickname is "微信用户" plus its last four
            // characters, and headimgurl points at this server's /sns/headimg/ route rather than
            // at WeChat's image host.
            path == "/sns/userinfo" -> when {
                openid == null -> wxError(40001, "invalid credential, access_token is invalid or not latest")
                openid != q["openid"] -> wxError(40003, "invalid openid")
                else -> mapOf("openid" to openid, "nickname" to "微信用户" + openid.takeLast(4), "sex" to 0,
                    "language" to "zh_CN", "city" to "", "province" to "", "country" to "CN",
                    "headimgurl" to "${baseUrl}sns/headimg/$openid", "privilege" to emptyList<String>(),
                    "unionid" to unionId(openid))
            }
            else -> wxError(40066, "invalid url")
        }
        return json(ex, answer)
    }

    private fun unionId(openid: String) = "u" + md5("union$openid").take(27)

    private fun wxError(code: Int, msg: String) = mapOf("errcode" to code, "errmsg" to msg)

    // 头像：一张按 openid 取色的 64x64 PNG
    private fun headImage(ex: HttpExchange, openid: String): Int {
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(openid.hashCode() or 0x404040); fillRect(0, 0, 64, 64); dispose() }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        ex.responseHeaders.set("Content-Type", "image/png")
        ex.setAttribute("log", "${bytes.size} bytes png")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
        return 200
    }

    /*************** 转换服务 ***************/

    private fun api(ex: HttpExchange, sub: String, q: Map<String, String>, body: ByteArray): Int {
        val acc = jwtUser(ex.requestHeaders.getFirst("Authorization"))
            ?: return if (sub == "pdf/download") json(ex, failBody(401, NO_LOGIN), 401) else fail(ex, 401, NO_LOGIN)
        val upload = sub == "upload" || sub == "uploads"
        return when {
            sub == "pdf/getStatus" -> status(ex, parseForm(String(body)).toMap())
            sub == "pdf/download" -> download(ex, q)
            !upload && sub !in TYPES -> fail(ex, 404, "不支持的转换类型: $sub")
            !acc.member -> fail(ex, 201, NOT_VIP)
            upload -> upload(ex, body, sub == "uploads")
            else -> convert(ex, sub, parseForm(String(body)))
        }
    }

    // 每次上传一个节点(nid)，每个文件一个 fileId
    private fun upload(ex: HttpExchange, body: ByteArray, many: Boolean): Int {
        val parts = parseMultipart(body, ex.requestHeaders.getFirst("Content-Type") ?: "")
            .filter { it.name == "file" && it.filename != null }
        if (parts.isEmpty()) return fail(ex, 400, "没有收到文件")
        val nid = "node" + ids.getAndIncrement()
        val saved = parts.map { p ->
            val fileId = "file" + ids.getAndIncrement()
            val name = File(p.filename!!).name.ifEmpty { "file" }
            val f = File(dir, "$nid/$fileId/$name").apply { parentFile.mkdirs(); writeBytes(p.data) }
            files["$nid/$fileId"] = f
            Triple(fileId, name, f.length().toString())
        }
        val data: Any = if (many) UpLoadFilesData(saved.map { it.third }, saved.map { it.second }, nid, saved.map { it.first }, 0, "")
        else saved[0].let { UpLoadFileData(it.third, it.second, nid, it.first, 0, "") }
        return wrap(ex, data, true)
    }

    private fun convert(ex: HttpExchange, type: String, form: List<Pair<String, String>>): Int {
        val params = form.groupBy({ it.first }, { it.second }).mapValues { it.value.joinToString(",") }
        lastParams = params
        val nodeId = params["nodeId"] ?: ""
        val fileIds = if (type == "pdf/images") form.filter { it.first == "fileIds[]" }.map { it.second }
        else listOfNotNull(params["fileId"])
        val inputs = fileIds.map { files["$nodeId/$it"] ?: return fail(ex, 404, "文件不存在: $it") }
        if (inputs.isEmpty()) return fail(ex, 400, "没有要转换的文件")
        val task = Task(ids.getAndIncrement(), nodeId, type, params)
        tasks[task.id] = task
        pool.execute { runTask(task, inputs) }
        return wrap(ex, if (type == "pdf/images") ConvertFilesData(mutableListOf(task.id), "") else ConvertFileData(task.id, 0, ""), true)
    }

    private fun status(ex: HttpExchange, form: Map<String, String>): Int {
        val task = form["taskId"]?.toIntOrNull()?.let { tasks[it] }?.takeIf { it.nodeId == form["nodeId"] }
            ?: return wrap(ex, mapOf("message" to "任务不存在", "status" to "failed"), false)
        val size = task.result?.length()?.toInt() ?: 0
        return wrap(ex, StatusData(size, task.position, task.message, 100, task.status), true)
    }

    private fun download(ex: HttpExchange, q: Map<String, String>): Int {
        val file = q["taskId"]?.toIntOrNull()?.let { tasks[it] }?.takeIf { it.nodeId == q["nodeId"] }?.result
            ?: return json(ex, failBody(404, "文件不存在或未转换完成"), 404)
        ex.responseHeaders.set("Content-Type", MIME[file.extension] ?: "application/octet-stream")
        ex.sendResponseHeaders(200, file.length())
        file.inputStream().use { it.copyTo(ex.responseBody) }
        ex.setAttribute("log", "${file.name} ${file.length()} bytes")
        return 200
    }

    private fun runTask(task: Task, inputs: List<File>) {
        try {
            val out = File(dir, "task${task.id}").apply { mkdirs() }
            val src = inputs[0]
            val ext = TYPES.getValue(task.type)
            val target = File(out, "${src.nameWithoutExtension}.$ext")
            when (task.type) {
                "pdf/images" -> imagesToPdf(inputs, target, task)
                "pdf/txt" -> PDDocument.load(src).use { target.writeText(PDFTextStripper().getText(it)) }
                "pdf/image" -> pdfToPngZip(src, target, task)
                "pdf/excel" -> office(pdfToFods(src, File(out, "${src.nameWithoutExtension}.fods"), task.params["excelSetting"]), ext, null, out)
                "pdf/word", "pdf/html" -> office(src, ext, "writer_pdf_import", out)
                "pdf/ppt" -> office(src, ext, "impress_pdf_import", out)
                "txt/pdf" -> office(src, ext, "Text (encoded):UTF8", out)
                "html/pdf" -> office(src, ext, "HTML (StarWriter)", out)
                else -> office(src, ext, null, out)   // word/excel/ppt -> pdf
            }
            task.result = target
            task.position = 100
            task.status = Config.TRANS_STATE_SUCCESS
        } catch (e: Throwable) {
            task.message = e.message ?: e.toString()
            task.status = "failed"
        }
        println("StandIn task ${task.id} ${task.type} -> ${task.status} ${task.message}")
    }

    // 每张图片一页，页面大小与图片相同，按 fileIds[] 的顺序
    private fun imagesToPdf(images: List<File>, out: File, task: Task) = PDDocument().use { doc ->
        images.forEachIndexed { i, f ->
            val img = PDImageXObject.createFromFileByContent(f, doc)
            val page = PDPage(PDRectangle(img.width.toFloat(), img.height.toFloat()))
            doc.addPage(page)
            PDPageContentStream(doc, page).use { it.drawImage(img, 0f, 0f) }
            task.position = (i + 1) * 99 / images.size
        }
        doc.save(out)
    }

    // 每页渲染为 PNG(100dpi)，打包成 zip
    private fun pdfToPngZip(pdf: File, out: File, task: Task) = PDDocument.load(pdf).use { doc ->
        val renderer = PDFRenderer(doc)
        ZipOutputStream(out.outputStream()).use { zip ->
            for (i in 0 until doc.numberOfPages) {
                zip.putNextEntry(ZipEntry("page${i + 1}.png"))
                ImageIO.write(renderer.renderImageWithDPI(i, 100f), "png", zip)
                zip.closeEntry()
                task.position = (i + 1) * 99 / doc.numberOfPages
            }
        }
    }

    // PDF 文本按页写成 ODF 表格(每行一行，制表符或连续空格分列)；excelSetting "1" 全部在一个工作表，其余每页一个工作表
    private fun pdfToFods(pdf: File, out: File, excelSetting: String?): File {
        val pages = PDDocument.load(pdf).use { doc ->
            val stripper = PDFTextStripper().apply { sortByPosition = true }
            (1..doc.numberOfPages).map { n ->
                stripper.startPage = n
                stripper.endPage = n
                stripper.getText(doc).lines().filter { it.isNotBlank() }
            }
        }
        val sheets = if (excelSetting == "1") listOf(pages.flatten()) else pages.ifEmpty { listOf(emptyList()) }
        val xml = StringBuilder(FODS_HEAD)
        sheets.forEachIndexed { i, rows ->
            xml.append("<table:table table:name=\"Sheet${i + 1}\">")
            for (row in rows.ifEmpty { listOf("") }) {
                xml.append("<table:table-row>")
                for (cell in row.trim().split(Regex("\t| {2,}"))) {
                    val num = cell.toDoubleOrNull()
                    xml.append(if (num != null) "<table:table-cell office:value-type=\"float\" office:value=\"$num\">"
                    else "<table:table-cell office:value-type=\"string\">")
                    xml.append("<text:p>").append(esc(cell)).append("</text:p></table:table-cell>")
                }
                xml.append("</table:table-row>")
            }
            xml.append("</table:table>")
        }
        out.writeText(xml.append("</office:spreadsheet></office:body></office:document>").toString())
        return out
    }

    // 交给 LibreOffice：soffice --headless --convert-to <ext> --outdir <dir> <file>
    private fun office(input: File, ext: String, infilter: String?, outDir: File) {
        val soffice = System.getenv("PATH").orEmpty().split(File.pathSeparator)
            .map { File(it, "soffice") }.firstOrNull { it.canExecute() } ?: throw IllegalStateException(NO_OFFICE)
        val cmd = mutableListOf(soffice.path, "--headless", "-env:UserInstallation=" + File(dir, "lo-profile").toPath().toUri())
        if (infilter != null) cmd.add("--infilter=$infilter")
        cmd.addAll(listOf("--convert-to", ext, "--outdir", outDir.path, input.path))
        val log = synchronized(this) {   // 同一配置目录的 soffice 不能并行
            val p = ProcessBuilder(cmd).redirectErrorStream(true).start()
            p.inputStream.bufferedReader().readText().also { p.waitFor() }
        }
        if (!File(outDir, "${input.nameWithoutExtension}.$ext").isFile) throw IllegalStateException("转换失败: ${log.trim()}")
    }

    /*************** HTTP 工具 ***************/

    private fun json(ex: HttpExchange, body: Any, code: Int = 200): Int {
        val text = gson.toJson(body)
        val bytes = text.toByteArray()
        ex.setAttribute("log", text.take(200))
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
        return code
    }

    private fun wrap(ex: HttpExchange, data: Any, ok: Boolean) =
        json(ex, ConvertFileResponseWrapper(data, if (ok) Config.STATE_SUCCESS else Config.STATE_FAIL))

    private fun failBody(code: Int, msg: String) = ConvertFileResponseWrapper(mapOf("code" to code, "message" to msg), Config.STATE_FAIL)

    private fun fail(ex: HttpExchange, code: Int, msg: String) = json(ex, failBody(code, msg))

    // query 串或 x-www-form-urlencoded 正文，保留重复字段
    private fun parseForm(raw: String?): List<Pair<String, String>> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            val i = it.indexOf('=')
            dec(if (i < 0) it else it.substring(0, i)) to (if (i < 0) "" else dec(it.substring(i + 1)))
        }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    // multipart/form-data：按 "CRLF--boundary" 切分，二进制安全
    private fun parseMultipart(body: ByteArray, contentType: String): List<Part> {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1) ?: return emptyList()
        val delim = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
        val data = "\r\n".toByteArray() + body   // 使第一个分隔符与其余的形式相同
        val parts = ArrayList<Part>()
        var pos = indexOf(data, delim, 0)
        while (pos >= 0) {
            val start = pos + delim.size
            if (start + 2 > data.size || (data[start] == DASH && data[start + 1] == DASH)) break
            val headEnd = indexOf(data, CRLF2, start)
            if (headEnd < 0) break
            val next = indexOf(data, delim, headEnd + 4)
            if (next < 0) break
            val head = String(data, start, headEnd - start)
            val name = Regex("[;\\s]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            parts.add(Part(name, filename, data.copyOfRange(headEnd + 4, next)))
            pos = next
        }
        return parts
    }

    private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
        outer@ for (i in from..a.size - b.size) {
            for (j in b.indices) if (a[i + j] != b[j]) continue@outer
            return i
        }
        return -1
    }

    private fun esc(s: String) = s.filter { it >= ' ' }.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun hmac(s: String): ByteArray =
        Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(jwtKey, "HmacSHA256")); doFinal(s.toByteArray()) }

    private fun b64(b: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(b)

    private fun now() = System.currentTimeMillis() / 1000

    companion object {
        // 转换路径(PreviewActivity 的常量) -> 结果文件扩展名
        private val TYPES = mapOf(
            "pdf/word" to "docx", "pdf/excel" to "xlsx", "pdf/ppt" to "pptx", "pdf/txt" to "txt",
            "pdf/html" to "html", "pdf/image" to "zip", "word/pdf" to "pdf", "excel/pdf" to "pdf",
            "ppt/pdf" to "pdf", "txt/pdf" to "pdf", "html/pdf" to "pdf", "pdf/images" to "pdf"
        )
        private val MIME = mapOf(
            "pdf" to "application/pdf", "txt" to "text/plain; charset=utf-8", "html" to "text/html; charset=utf-8",
            "zip" to "application/zip",
            "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        )
        private const val NOT_VIP = "非会员无法使用转换功能，请开通会员"
        private const val NO_LOGIN = "未登录或登录已失效"
        private const val NO_OFFICE = "LibreOffice未安装，无法转换该格式"
        private const val DELETE_DAYS = 15
        private const val DAY = 24 * 3600L
        private const val DASH = '-'.code.toByte()
        private val CRLF2 = "\r\n\r\n".toByteArray()
        private const val FODS_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><office:document " +
                "xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" " +
                "xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\" " +
                "xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\" office:version=\"1.2\" " +
                "office:mimetype=\"application/vnd.oasis.opendocument.spreadsheet\"><office:body><office:spreadsheet>"

        /** 启动在 localhost(回环)上，port 为 0 时取空闲端口；并把两个服务地址和微信接口地址的系统属性指向它 */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): StandInServer {
            val s = StandInServer(HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0))
            // 在守护线程里启动：HttpServer 的分发线程继承守护属性，JVM 可以退出
            val t = Thread { s.server.start() }
            t.isDaemon = true
            t.start()
            t.join()
            System.setProperty("pdfconverter.vip_url", s.baseUrl)
            System.setProperty("pdfconverter.convert_url", s.baseUrl)
            System.setProperty("pdfconverter.wechat_url", s.baseUrl)
            println("StandInServer on ${s.baseUrl}")
            return s
        }

        @JvmStatic
        fun main(args: Array<String>) {
            start(args.getOrNull(0)?.toInt() ?: 8080)
            CountDownLatch(1).await()
        }
    }
}
