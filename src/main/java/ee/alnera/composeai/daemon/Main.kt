package ee.alnera.composeai.daemon

import ee.alnera.composeai.daemon.protocol.RenderResponse
import java.io.File
import kotlinx.serialization.json.Json

/** Wire format: absent nullable fields read as null, and null fields are left out. */
internal val json = Json { explicitNulls = false }

/** Answers each request line of standard input on standard output; PNGs go to `args[0]` or `.`. */
fun main(args: Array<String>) {
  val engine = RenderEngine(File(args.firstOrNull() ?: "."))
  System.`in`.bufferedReader().lineSequence().forEach { line ->
    val response = runCatching { engine.render(json.decodeFromString(line)) }
    // A line that fails to parse or render still gets one answer line, carrying the exception's
    // text, so the loop goes on to the next request.
    println(json.encodeToString(response.getOrElse { RenderResponse(error = "$it") }))
  }
}
